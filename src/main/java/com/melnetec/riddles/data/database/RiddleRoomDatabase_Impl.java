/*
 * Builds the SQLite layer for the riddle database and hands out its DAO. createOpenHelper wraps a
 * delegate that creates, drops and opens the riddle table in a RoomOpenHelper, then passes that to
 * the configured open-helper factory; Room calls the delegate's hooks as the file is created or
 * opened. onOpen records the database and starts the invalidation tracker, which watches only the
 * riddle table, so paged DataSources can refresh after writes. riddleDao lazily creates one
 * RiddleDaoImpl that every caller then shares.
 */
package com.melnetec.riddles.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.riddle.dao.RiddleDao;
import app.riddle.dao.RiddleDaoImpl;

import java.util.HashMap;
import java.util.Set;

/**
 * The database class that Room.databaseBuilder loads by name: it creates the riddle table and
 * hands out {@link RiddleDaoImpl}.
 */
public final class RiddleRoomDatabase_Impl extends RiddleRoomDatabase {
    /**
     * Volatile, so the double-checked lock in riddleDao never hands another thread a reference to
     * a half-built instance.
     */
    private volatile RiddleDao riddleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. RoomOpenHelper compares it with the file's stored version
        // to decide between creating the tables and migrating.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // id is assigned by AUTOINCREMENT, and dateCreated is the only column that may
                // hold NULL, which is what lets a riddle without a date be stored.
                db.execSQL("CREATE TABLE IF NOT EXISTS `riddle` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `riddleNumber` INTEGER NOT NULL, `question` TEXT NOT NULL, `answer` TEXT NOT NULL, `dateCreated` TEXT, `isFavorite` INTEGER NOT NULL)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `riddle`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks may be null when no callbacks were added to the builder, so it is
                // checked before looping.
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The database is recorded and the tracker started before user callbacks run, so a
                // callback that queries sees a ready database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Validation always reports success, so a schema that differs from this class
                // never stops the file from opening.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // Both identity hashes are the same string, and RoomOpenHelper checks the one stored in
        // the file against them on open.
        SupportSQLiteOpenHelper.Callback callback =
                new RoomOpenHelper(configuration, delegate, "riddle-schema-1", "riddle-schema-1");
        SupportSQLiteOpenHelper.Configuration sqliteConfig =
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(callback)
                        .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty maps mean no shadow tables and no views; only the riddle table is observed.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), "riddle");
    }

    @Override
    public void clearAllTables() {
        // Room refuses this call on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction. If execSQL throws, setTransactionSuccessful is
            // skipped, and endTransaction in finally rolls the delete back.
            beginTransaction();
            db.execSQL("DELETE FROM `riddle`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public RiddleDao riddleDao() {
        // Double-checked locking: the unlocked read avoids the lock once the DAO exists, and the
        // second check inside the lock stops two threads from each building one.
        if (riddleDao == null) {
            synchronized (this) {
                if (riddleDao == null) {
                    riddleDao = new RiddleDaoImpl(this);
                }
            }
        }
        return riddleDao;
    }
}
