// Stand-in for LitePal (org.litepal.LitePal): holds the application context and opens the
// app's SQLite database ("bridevo.db") on first use.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class LitePal {

    /** File name of the database, under the app's database directory. */
    public static final String DB_NAME = "bridevo.db";

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static volatile SQLiteDatabase database;
    /** Tables known to exist in the open database (created or checked this session). */
    private static final Set<String> tables = new HashSet<String>();

    private LitePal() {
    }

    /** Called once from Application.onCreate; a new call drops any database opened before. */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        if (helper != null) {
            try {
                helper.close();
            } catch (RuntimeException ignored) {
                // a database left from an earlier run may already be gone
            }
        }
        helper = null;
        database = null;
        tables.clear();
    }

    /** The writable database, opened on first use. */
    public static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = database;
        if (db != null && db.isOpen()) {
            return db;
        }
        return open();
    }

    private static synchronized SQLiteDatabase open() {
        if (database != null && database.isOpen()) {
            return database;
        }
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are created from the model classes when first used
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        tables.clear();
        database = helper.getWritableDatabase();
        return database;
    }

    /**
     * Runs createSql (a CREATE TABLE IF NOT EXISTS) unless the table was already made in this
     * database. The statement runs outside this class's lock, so a thread inside a transaction
     * never waits on it.
     */
    public static void ensureTable(String table, String createSql) {
        SQLiteDatabase db = getDatabase();
        synchronized (LitePal.class) {
            if (tables.contains(table)) {
                return;
            }
        }
        db.execSQL(createSql);
        synchronized (LitePal.class) {
            if (db == database) {
                tables.add(table);
            }
        }
    }
}
