// Stand-in for the ActiveAndroid ORM library (no registry serves it), written from the app's calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the one SQLite database of the models. The database is named by the manifest meta-data
 * AA_DB_NAME (default "Application.db") with version AA_DB_VERSION (default 1). Model tables are
 * created the first time each class is used (CREATE TABLE IF NOT EXISTS); rows survive restarts.
 */
public final class ActiveAndroid {
    private static final String DEFAULT_DB_NAME = "Application.db";

    private static Context context;
    private static SQLiteOpenHelper helper;
    /** Tables known to exist in the current database. */
    private static final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    private ActiveAndroid() {
    }

    /**
     * Opens the ORM on the application's database. Called by {@link com.activeandroid.app.Application#onCreate()};
     * calling it again with the same application does nothing, with another application it starts over.
     */
    @SuppressWarnings("deprecation") // Bundle.get: the meta-data may be a String or an Integer
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context && helper != null) return;
        String name = DEFAULT_DB_NAME;
        int version = 1;
        try {
            Bundle meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                Object n = meta.get("AA_DB_NAME");
                Object v = meta.get("AA_DB_VERSION");
                if (n != null && !n.toString().isEmpty()) name = n.toString();
                if (v != null) version = Math.max(1, Integer.parseInt(v.toString().trim()));
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            // keep the defaults
        }
        if (helper != null) helper.close();
        context = app;
        createdTables.clear();
        helper = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when their model class is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // no migrations: existing tables are kept, new ones are created on first use
            }
        };
    }

    /** The database the models live in. */
    public static SQLiteDatabase getDatabase() {
        SQLiteOpenHelper h;
        synchronized (ActiveAndroid.class) {
            h = helper;
        }
        if (h == null)
            throw new IllegalStateException("ActiveAndroid is not initialised: use com.activeandroid.app.Application "
                    + "as the application class or call ActiveAndroid.initialize(context)");
        return h.getWritableDatabase();
    }

    /** Transactions belong to the calling thread, as in {@link SQLiteDatabase#beginTransaction()}. */
    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Runs the CREATE TABLE statement unless the table is already known to exist. */
    static SQLiteDatabase ensureTable(String table, String createSql) {
        SQLiteDatabase db = getDatabase();
        if (!createdTables.contains(table)) {
            db.execSQL(createSql);
            // Inside a transaction the creation could still be rolled back, so only remember it
            // when it is committed already.
            if (!db.inTransaction()) createdTables.add(table);
        }
        return db;
    }
}
