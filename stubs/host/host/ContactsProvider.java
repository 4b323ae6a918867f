// Stands in for the host's contacts provider (ContactsContract, authority "com.android.contacts"),
// which Robolectric lacks. One contact per raw contact (contact _id = raw contact _id); its display
// name comes from the StructuredName row, its photo_id from a Photo row holding a blob. As on a phone
// in a Chinese locale, phonebook_label is the name's pinyin initial (Latin names their first letter,
// others "#") and sort_key spells each Han character in capital pinyin before it ("ZHANG 张 SAN 三"),
// other names as they are; lists ordered by sort_key ignore letter case. Serves
// raw_contacts[/#], contacts[/#], contacts/#/photo, data[/#], data/phones and phone_lookup/<number>.
// Register in a test: Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
package host;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.AlphabeticIndex;
import android.icu.text.Transliterator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.Locale;

public class ContactsProvider extends SqliteProvider {
    private static final String NAME = "'" + StructuredName.CONTENT_ITEM_TYPE + "'";
    private static final String PHONE = "'" + Phone.CONTENT_ITEM_TYPE + "'";
    private static final String PHOTO = "'" + Photo.CONTENT_ITEM_TYPE + "'";

    public ContactsProvider() {
        super(ContactsContract.AUTHORITY, "host_contacts.db", ContactsContract.Contacts.CONTENT_URI,
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER DEFAULT 0,"
                        + " phonebook_label TEXT, sort_key TEXT COLLATE NOCASE)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                        + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12,"
                        + " data13, data14, data15)",
                "CREATE TRIGGER raw_contacts_deleted AFTER DELETE ON raw_contacts"
                        + " BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END",
                "CREATE VIEW view_raw AS SELECT *, _id AS contact_id FROM raw_contacts",
                "CREATE VIEW view_contacts AS SELECT _id, starred, display_name, sort_key, phonebook_label, photo_id"
                        + " FROM (SELECT _id, starred, sort_key, phonebook_label,"
                        + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + NAME
                        + ") AS display_name,"
                        + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = " + PHOTO
                        + " AND data15 IS NOT NULL) AS photo_id FROM raw_contacts r)",
                "CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name, c.sort_key,"
                        + " c.phonebook_label, c.photo_id, c.starred"
                        + " FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id",
                "CREATE VIEW view_lookup AS SELECT contact_id AS _id, contact_id, display_name, data1 AS number,"
                        + " data2 AS type, data3 AS label, photo_id, starred FROM view_data WHERE mimetype = " + PHONE);
        route("raw_contacts", "view_raw", "raw_contacts", null);
        route("raw_contacts/#", "view_raw", "raw_contacts", "_id=?");
        route("contacts", "view_contacts", "raw_contacts", null);
        route("contacts/#", "view_contacts", "raw_contacts", "_id=?");
        route("contacts/#/photo", "view_data", null, "contact_id=? AND mimetype=" + PHOTO);
        route("data", "view_data", "data", null);
        route("data/phones", "view_data", "data", "mimetype=" + PHONE);
        route("data/#", "view_data", "data", "_id=?");
        route("phone_lookup/*", "view_lookup", null,
                "replace(replace(number, ' ', ''), '-', '') = replace(replace(?, ' ', ''), '-', '')");
    }

    private static final AlphabeticIndex.ImmutableIndex<?> INDEX = new AlphabeticIndex<>(Locale.SIMPLIFIED_CHINESE)
            .addLabels(Locale.ENGLISH).buildImmutableIndex();

    private static final Transliterator PINYIN = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");

    @Override
    protected void written(SQLiteDatabase db) {
        // only the contacts whose name gives another sort_key than the one they have
        try (Cursor c = db.rawQuery("SELECT _id, ifnull(display_name, ''), sort_key FROM view_contacts", null)) {
            while (c.moveToNext()) {
                String name = c.getString(1);
                String key = sortKey(name);
                if (key.equals(c.getString(2))) {
                    continue;
                }
                AlphabeticIndex.Bucket<?> bucket = INDEX.getBucket(INDEX.getBucketIndex(name));
                String label = bucket.getLabelType() == AlphabeticIndex.Bucket.LabelType.NORMAL ? bucket.getLabel() : "#";
                ContentValues values = new ContentValues();
                values.put("phonebook_label", label);
                values.put("sort_key", key);
                db.update("raw_contacts", values, "_id=?", new String[]{c.getString(0)});
            }
        }
    }

    private static String sortKey(String name) {
        StringBuilder key = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (Character.UnicodeScript.of(ch) == Character.UnicodeScript.HAN) {
                synchronized (PINYIN) {
                    key.append(' ').append(PINYIN.transliterate(String.valueOf(ch)));
                }
                key.append(' ').append(ch).append(' ');
            } else {
                key.append(ch);
            }
        }
        return key.toString().trim().replaceAll(" +", " ");
    }
}
