package app.riddle.dao;

import android.database.Cursor;
import android.support.v4.media.session.MediaSessionCompat;

import app.riddle.model.Riddle;
import app.util.date.DateConverter;

import d.v.h;
import d.v.j;
import d.v.l;
import d.x.a.f_2;

import f.a.a.e_2;

/**
 * Each read closes its cursor and calls b on its query in a finally block, so both run even when
 * mapping a row throws.
 */
public final class RiddleDaoImpl implements RiddleDao {

    public final h database;

    public final d.v.c_2<Riddle> insertionAdapter;

    public final d.v.b<Riddle> updateAdapter;

    public final DateConverter converters = new DateConverter();

    public RiddleDaoImpl(h db) {
        database = db;
        insertionAdapter = new d.v.c_2<Riddle>(db) {
            @Override
            public String c() {
                // nullif(?, 0) binds NULL for an id of 0, so the row does not get a stored id of
                // 0; the column's own id assignment applies instead.
                return "INSERT OR ABORT INTO `riddle` (`id`,`riddleNumber`,`question`,`answer`,`dateCreated`,`isFavorite`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void a(f_2 statement, Riddle riddle) {
                // Bind indexes are 1-based and follow the column order in the INSERT above.
                statement.a(1, riddle.id);
                statement.a(2, riddle.riddleNumber);
                String question = riddle.question;
                // A null question takes the one-argument bind at index 3; answer and date use the
                // same pattern.
                if (question == null) {
                    statement.a(3);
                } else {
                    statement.a(3, question);
                }
                String answer = riddle.answer;
                if (answer == null) {
                    statement.a(4);
                } else {
                    statement.a(4, answer);
                }
                // Dates are stored as the converter's text; a null result is bound like a null
                // string.
                String formatDate = converters.formatDate(riddle.dateCreated);
                if (formatDate == null) {
                    statement.a(5);
                } else {
                    statement.a(5, formatDate);
                }
            // Stored as 1 or 0, which the favorite query relies on with IS 1.
            statement.a(6, (long) (riddle.favorite ? 1 : 0));
            }

        };
        updateAdapter = new d.v.b<Riddle>(db) {
            @Override
            public String c() {
                // The id is both set and matched in WHERE, so riddle.id is bound at 1 and at 7; a
                // riddle whose id has no row changes nothing.
                return "UPDATE OR ABORT `riddle` SET `id` = ?,`riddleNumber` = ?,`question` = ?,`answer` = ?,`dateCreated` = ?,`isFavorite` = ? WHERE `id` = ?";
            }

            @Override
            public void a(f_2 statement, Riddle riddle) {
                statement.a(1, riddle.id);
                statement.a(2, riddle.riddleNumber);
                String question = riddle.question;
                if (question == null) {
                    statement.a(3);
                } else {
                    statement.a(3, question);
                }
                String answer = riddle.answer;
                if (answer == null) {
                    statement.a(4);
                } else {
                    statement.a(4, answer);
                }
                String formatDate = converters.formatDate(riddle.dateCreated);
                if (formatDate == null) {
                    statement.a(5);
                } else {
                    statement.a(5, formatDate);
                }
                statement.a(6, (long) (riddle.favorite ? 1 : 0));
                // The WHERE key, bound to the same id as index 1.
                statement.a(7, riddle.id);
            }

        };
        new l(db) {
            @Override
            public String c() {
                // BETWEEN includes both bounds; for example, 3 and 5 match riddle numbers 3, 4 and
                // 5.
                return "DELETE FROM riddle WHERE riddleNumber BETWEEN ? AND ?";
            }

        };
    }

    @Override
    public d.s.e_2.a_2<Integer, Riddle> getAllRiddles() {
        // The query is not run here; each call to the factory's a() wraps it in a new data source.
        final j query = j.a("SELECT * FROM riddle", 0);
        return new AllRiddlesFactory(this, query);
    }

    @Override
    public Riddle getFirstRiddle() {
        // LIMIT 1 with no ORDER BY yields some row, not necessarily the lowest id or riddle
        // number.
        j query = j.a("SELECT * FROM riddle LIMIT 1", 0);
        this.database.b();
        Riddle riddle = null;
        Cursor cursor = d.v.p.b.a(this.database, query, false, null);
        try {
            // Columns are looked up by name, so the column order from SELECT * does not matter.
            int columnIndexOrThrow = MediaSessionCompat.a(cursor, "id");
            int columnIndexOrThrow2 = MediaSessionCompat.a(cursor, "riddleNumber");
            int columnIndexOrThrow3 = MediaSessionCompat.a(cursor, "question");
            int columnIndexOrThrow4 = MediaSessionCompat.a(cursor, "answer");
            int columnIndexOrThrow5 = MediaSessionCompat.a(cursor, "dateCreated");
            int columnIndexOrThrow6 = MediaSessionCompat.a(cursor, "isFavorite");
            // An empty table leaves riddle null, so callers must handle null.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(columnIndexOrThrow);
                long riddleNumber = cursor.getLong(columnIndexOrThrow2);
                String question = cursor.getString(columnIndexOrThrow3);
                String answer = cursor.getString(columnIndexOrThrow4);
                String dateText = cursor.getString(columnIndexOrThrow5);
                e_2 dateCreated = converters.parseDate(dateText);
                // Any nonzero isFavorite reads as a favorite.
                riddle = new Riddle(id, riddleNumber, question, answer, dateCreated, cursor.getInt(columnIndexOrThrow6) != 0);
            }
            return riddle;
        } finally {
            cursor.close();
            query.b();
        }
    }

    @Override
    public Riddle getLatestRiddle() {
        // The highest riddleNumber wins, and any one of several tied rows may come back; an empty
        // table gives null.
        j query = j.a("SELECT * FROM riddle ORDER BY riddleNumber DESC LIMIT 1", 0);
        this.database.b();
        Riddle riddle = null;
        Cursor cursor = d.v.p.b.a(this.database, query, false, null);
        try {
            int columnIndexOrThrow = MediaSessionCompat.a(cursor, "id");
            int columnIndexOrThrow2 = MediaSessionCompat.a(cursor, "riddleNumber");
            int columnIndexOrThrow3 = MediaSessionCompat.a(cursor, "question");
            int columnIndexOrThrow4 = MediaSessionCompat.a(cursor, "answer");
            int columnIndexOrThrow5 = MediaSessionCompat.a(cursor, "dateCreated");
            int columnIndexOrThrow6 = MediaSessionCompat.a(cursor, "isFavorite");
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(columnIndexOrThrow);
                long riddleNumber = cursor.getLong(columnIndexOrThrow2);
                String question = cursor.getString(columnIndexOrThrow3);
                String answer = cursor.getString(columnIndexOrThrow4);
                String dateText = cursor.getString(columnIndexOrThrow5);
                e_2 dateCreated = converters.parseDate(dateText);
                riddle = new Riddle(id, riddleNumber, question, answer, dateCreated, cursor.getInt(columnIndexOrThrow6) != 0);
            }
            return riddle;
        } finally {
            cursor.close();
            query.b();
        }
    }

    @Override
    public d.s.e_2.a_2<Integer, Riddle> getFavoriteRiddles() {
        // IS 1 matches only rows stored as 1; a NULL isFavorite never matches.
        final j query = j.a("SELECT * FROM riddle WHERE isFavorite IS 1", 0);
        return new FavoriteRiddlesFactory(this, query);
    }

    /**
     * Each a() call builds a fresh data source over the same query object and names the riddle
     * table.
     */
    public static class AllRiddlesFactory extends d.s.e_2.a_2<Integer, Riddle> {
        public final RiddleDaoImpl dao;
        public final j query;

        AllRiddlesFactory(RiddleDaoImpl dao, j query) {
            this.dao = dao;
            this.query = query;
        }

        @Override
        public d.s.e_2 a() {
            return new AllRiddlesDataSource(this, RiddleDaoImpl.getDatabase(dao), query,
                    false, "riddle");
        }
    }

    public static class FavoriteRiddlesFactory extends d.s.e_2.a_2<Integer, Riddle> {
        public final RiddleDaoImpl dao;
        public final j query;

        FavoriteRiddlesFactory(RiddleDaoImpl dao, j query) {
            this.dao = dao;
            this.query = query;
        }

        @Override
        public d.s.e_2 a() {
            return new FavoriteRiddlesDataSource(this, RiddleDaoImpl.getDatabase(dao), query,
                    false, "riddle");
        }
    }

    /**
     * Static accessor the nested factories use to reach the database field.
     */
    public static h getDatabase(RiddleDaoImpl dao) {
        return dao.database;
    }

}
