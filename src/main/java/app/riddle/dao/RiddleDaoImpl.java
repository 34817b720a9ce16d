/*
 * Implements RiddleDao for the riddle table. Two adapters bind a Riddle's fields to statement
 * slots, writing the date as text through the shared DateConverter and the favorite flag as 1 or
 * 0. Inserts and updates run inside a transaction. The single-row reads map at most the first
 * cursor row. The paged reads return factories whose data sources reach back through the dao field
 * for the database and the converter.
 */
package app.riddle.dao;

import android.database.Cursor;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.riddle.model.Riddle;
import app.util.date.DateConverter;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.threeten.bp.LocalDate;

import java.util.List;

/**
 * Each read closes its cursor and calls release on its query in a finally block, so both run even when
 * mapping a row throws.
 */
public final class RiddleDaoImpl implements RiddleDao {

    /**
     * All reads and writes go through this database, and the factories fetch it through
     * getDatabase.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Riddle> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Riddle> updateAdapter;

    /**
     * One converter formats dates for both adapters and parses them for every read, including
     * those in the paged data sources.
     */
    public final DateConverter converters = new DateConverter();

    public RiddleDaoImpl(RoomDatabase db) {
        database = db;
        insertionAdapter = new EntityInsertionAdapter<Riddle>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, and any other id is stored as
                // given. OR ABORT makes a constraint violation fail the statement.
                return "INSERT OR ABORT INTO `riddle` (`id`,`riddleNumber`,`question`,`answer`,`dateCreated`,`isFavorite`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Riddle riddle) {
                // The slot order 1 to 6 must match the column list in the INSERT text above.
                statement.bindLong(1, riddle.id);
                statement.bindLong(2, riddle.riddleNumber);
                String question = riddle.question;
                // A null string goes in through bindNull instead of bindString, so a null field
                // becomes SQL NULL.
                if (question == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, question);
                }
                String answer = riddle.answer;
                if (answer == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, answer);
                }
                // formatDate may give null, and in that case the column is written as NULL.
                String dateText = converters.formatDate(riddle.dateCreated);
                if (dateText == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, dateText);
                }
            // true is stored as 1 and false as 0. Reads treat nonzero as true, and the favorite
            // query matches 1.
            statement.bindLong(6, riddle.favorite ? 1 : 0);
            }

        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<Riddle>(db) {
            @Override
            public String createQuery() {
                // All six columns are rewritten, with the row located by the seventh slot. If no
                // row has that id, nothing changes.
                return "UPDATE OR ABORT `riddle` SET `id` = ?,`riddleNumber` = ?,`question` = ?,`answer` = ?,`dateCreated` = ?,`isFavorite` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Riddle riddle) {
                statement.bindLong(1, riddle.id);
                statement.bindLong(2, riddle.riddleNumber);
                String question = riddle.question;
                if (question == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, question);
                }
                String answer = riddle.answer;
                if (answer == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, answer);
                }
                String dateText = converters.formatDate(riddle.dateCreated);
                if (dateText == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, dateText);
                }
                statement.bindLong(6, riddle.favorite ? 1 : 0);
                // The WHERE slot gets the same id that slot 1 writes, so the row is found, and
                // kept, by the Riddle's current id.
                statement.bindLong(7, riddle.id);
            }

        };
        new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM riddle WHERE riddleNumber BETWEEN ? AND ?";
            }

        };
    }

    @Override
    public DataSource.Factory<Integer, Riddle> getAllRiddles() {
        // The query is not run here; each call to the factory's create() wraps it in a new data source.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM riddle", 0);
        // The factory keeps this DAO and the acquired query, and every data source it creates
        // shares them.
        return new AllRiddlesFactory(this, query);
    }

    @Override
    public void insertAll(List<Riddle> riddles) {
        // The assertion must pass before beginTransaction is called.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If any insert throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // back the whole list. For example, if the second of three riddles aborts, none of the
            // three are kept.
            insertionAdapter.insert(riddles);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(Riddle riddle) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle updates the row by the id bound in slot 7, and runs inside the transaction so
            // a failure rolls back.
            updateAdapter.handle(riddle);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Riddle getFirstRiddle() {
        // There is no ORDER BY, so this is whichever row SQLite returns first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM riddle LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        Riddle riddle = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int riddleNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "riddleNumber");
            int questionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "question");
            int answerColumn = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
            int dateCreatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dateCreated");
            int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            // On an empty table, moveToFirst is false and the method returns null.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idColumn);
                long riddleNumber = cursor.getLong(riddleNumberColumn);
                String question = cursor.getString(questionColumn);
                String answer = cursor.getString(answerColumn);
                String dateText = cursor.getString(dateCreatedColumn);
                LocalDate dateCreated = converters.parseDate(dateText);
                riddle = new Riddle(id, riddleNumber, question, answer, dateCreated, cursor.getInt(favoriteColumn) != 0);
            }
            return riddle;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Riddle getLatestRiddle() {
        // Sorting by riddleNumber descending puts the highest number first. For example, numbers
        // 3, 7 and 5 give the riddle numbered 7.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM riddle ORDER BY riddleNumber DESC LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        Riddle riddle = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int riddleNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "riddleNumber");
            int questionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "question");
            int answerColumn = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
            int dateCreatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dateCreated");
            int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            // If the table is empty, the method returns null.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idColumn);
                long riddleNumber = cursor.getLong(riddleNumberColumn);
                String question = cursor.getString(questionColumn);
                String answer = cursor.getString(answerColumn);
                String dateText = cursor.getString(dateCreatedColumn);
                LocalDate dateCreated = converters.parseDate(dateText);
                riddle = new Riddle(id, riddleNumber, question, answer, dateCreated, cursor.getInt(favoriteColumn) != 0);
            }
            return riddle;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public DataSource.Factory<Integer, Riddle> getFavoriteRiddles() {
        // IS 1 matches only rows whose isFavorite equals 1, so NULL and 0 are excluded.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM riddle WHERE isFavorite IS 1", 0);
        return new FavoriteRiddlesFactory(this, query);
    }

    /**
     * Each create() call builds a fresh data source over the same query object and names the riddle
     * table.
     */
    public static class AllRiddlesFactory extends DataSource.Factory<Integer, Riddle> {
        /**
         * The data sources read dao.converters through this field to parse dates.
         */
        public final RiddleDaoImpl dao;
        /**
         * One query object is shared by every data source that this factory creates.
         */
        public final RoomSQLiteQuery query;

        AllRiddlesFactory(RiddleDaoImpl dao, RoomSQLiteQuery query) {
            this.dao = dao;
            this.query = query;
        }

        @Override
        public DataSource<Integer, Riddle> create() {
            // The table name riddle is the one the base data source observes, so a change to that
            // table invalidates the current data source.
            return new AllRiddlesDataSource(this, RiddleDaoImpl.getDatabase(dao), query,
                    false, "riddle");
        }
    }

    /**
     * Works like AllRiddlesFactory but builds FavoriteRiddlesDataSource over the favorite query,
     * naming the same table.
     */
    public static class FavoriteRiddlesFactory extends DataSource.Factory<Integer, Riddle> {
        public final RiddleDaoImpl dao;
        public final RoomSQLiteQuery query;

        FavoriteRiddlesFactory(RiddleDaoImpl dao, RoomSQLiteQuery query) {
            this.dao = dao;
            this.query = query;
        }

        @Override
        public DataSource<Integer, Riddle> create() {
            return new FavoriteRiddlesDataSource(this, RiddleDaoImpl.getDatabase(dao), query,
                    false, "riddle");
        }
    }

    /**
     * Both factories call this to reach the database field from their static context.
     */
    public static RoomDatabase getDatabase(RiddleDaoImpl dao) {
        return dao.database;
    }

}
