// Shared plumbing of the host's system-provider stand-ins (ContactsProvider, CallLogProvider):
// an SQLite database where each uri pattern reads a table or view, writes a table and adds a
// fixed where clause; a '?' in that clause takes the uri's second path segment (an id or a number).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class SqliteProvider extends ContentProvider {
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<String[]> mRoutes = new ArrayList<>();
    private final String mAuthority;
    private final String mDbName;
    private final Uri mChangeUri;
    private final String[] mSchema;
    private SQLiteOpenHelper mHelper;

    protected SqliteProvider(String authority, String dbName, Uri changeUri, String... schema) {
        mAuthority = authority;
        mDbName = dbName;
        mChangeUri = changeUri;
        mSchema = schema;
    }

    protected void route(String path, String readFrom, String writeTo, String where) {
        mMatcher.addURI(mAuthority, path, mRoutes.size());
        mRoutes.add(new String[]{readFrom, writeTo, where});
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), mDbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : mSchema) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String[] route(Uri uri) {
        return mRoutes.get(mMatcher.match(uri));
    }

    private String[] args(String[] route, Uri uri, String[] selectionArgs) {
        if (route[2] == null || !route[2].contains("?")) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(new String[]{uri.getPathSegments().get(1)},
                selectionArgs == null ? new String[0] : selectionArgs);
    }

    /** Called after each write, before observers hear of it. */
    protected void written(SQLiteDatabase db) {
    }

    private void changed() {
        written(mHelper.getWritableDatabase());
        getContext().getContentResolver().notifyChange(mChangeUri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] r = route(uri);
        return mHelper.getReadableDatabase().query(r[0], projection, DatabaseUtils.concatenateWhere(r[2], selection),
                args(r, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(route(uri)[1], "_id", values);
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        int n = mHelper.getWritableDatabase().update(r[1], values, DatabaseUtils.concatenateWhere(r[2], selection),
                args(r, uri, selectionArgs));
        changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        int n = mHelper.getWritableDatabase().delete(r[1], DatabaseUtils.concatenateWhere(r[2], selection),
                args(r, uri, selectionArgs));
        changed();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri in this stub, unlike the platform's contacts and call-log
        // providers, which return a MIME type for the uris they serve.
        return null;
    }
}
