package com.zaldanor;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Opens mydb1.sqlite in the app's data folder, the file BackupAndRestore copies. A missing file is
 * created from the schema and seed statements in assets/mydb1.sql. Each instance keeps its own
 * handle, so nested helpers never close each other's database.
 */
public class DataBaseHelper {

    static final String DB_NAME = "mydb1.sqlite";

    Context context;
    SQLiteDatabase database;

    public DataBaseHelper(Context context) {
        this.context = context;
    }

    File getDatabaseFile() {
        return new File(context.getApplicationInfo().dataDir, DB_NAME);
    }

    /**
     * Creates the database from assets/mydb1.sql when it is missing; an existing file is never
     * touched. Statements end with ';' at the end of a line. A failed build leaves no file behind.
     */
    public void chackdatacopydatabase() {
        File file = getDatabaseFile();
        if (file.exists()) {
            return;
        }
        String script;
        try (InputStream in = context.getAssets().open("mydb1.sql")) {
            script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException ex) {
            throw new SQLException("assets/mydb1.sql: " + ex.getMessage(), ex);
        }
        SQLiteDatabase created = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            created.beginTransaction();
            try {
                for (String sql : script.split(";\\s*\n")) {
                    if (!sql.trim().isEmpty()) {
                        created.execSQL(sql);
                    }
                }
                created.setTransactionSuccessful();
            } finally {
                created.endTransaction();
            }
            created.close();
        } catch (RuntimeException ex) {
            created.close();
            SQLiteDatabase.deleteDatabase(file);
            throw ex;
        }
    }

    public void opendatabase() {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(getDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * The cursor is filled before it is returned, so callers can still read it after close().
     */
    public Cursor queraydata(String sql) {
        Cursor cursor = database.rawQuery(sql, null);
        cursor.getCount();
        return cursor;
    }

    public void exqutdatabase(String sql) {
        database.execSQL(sql);
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
