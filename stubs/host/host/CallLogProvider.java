// Stands in for the host's call log provider (CallLog.Calls, authority "call_log"), which
// Robolectric lacks: the calls table with the columns the app writes and reads, served at
// calls and calls/#.
// Register in a test: Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY)
package host;

import android.provider.CallLog;

public class CallLogProvider extends SqliteProvider {

    public CallLogProvider() {
        super(CallLog.AUTHORITY, "host_calllog.db", CallLog.Calls.CONTENT_URI,
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                        + " duration INTEGER, type INTEGER, new INTEGER, name TEXT, numberlabel TEXT)");
        route("calls", "calls", "calls", null);
        route("calls/#", "calls", "calls", "_id=?");
    }
}
