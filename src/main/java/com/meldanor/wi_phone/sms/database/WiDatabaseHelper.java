package com.meldanor.wi_phone.sms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The provider's database: the message table and the SSID table, built from their own SQL. An
 * upgrade drops both and creates them again.
 */
public class WiDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_FILE = "wi_phone.db";

    public WiDatabaseHelper(Context context) {
        super(context, DB_FILE, null, DbVersion.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Wi_sms.getCreateTableSql());
        db.execSQL(Wi_ssid.getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Wi_sms.TBL_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Wi_ssid.TBL_NAME);
        onCreate(db);
    }
}
