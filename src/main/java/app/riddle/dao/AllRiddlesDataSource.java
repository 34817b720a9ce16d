package app.riddle.dao;

import android.database.Cursor;
import android.support.v4.media.session.MediaSessionCompat;

import app.riddle.model.Riddle;

import d.v.h;
import d.v.j;

import f.a.a.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged data source that reads all rows of the riddle table.
 */
public class AllRiddlesDataSource extends d.v.o.a_2<Riddle> {

    /**
     * Kept so row mapping can reach the DAO's date converter.
     */
    public final RiddleDaoImpl.AllRiddlesFactory factory;

    public AllRiddlesDataSource(RiddleDaoImpl.AllRiddlesFactory factory, h db, j query,
                                boolean inTransaction, String... tables) {
        super(db, query, inTransaction, tables);
        this.factory = factory;
    }

    @Override
    public List<Riddle> a(Cursor cursor) {
        int columnIndexOrThrow = MediaSessionCompat.a(cursor, "id");
        int columnIndexOrThrow2 = MediaSessionCompat.a(cursor, "riddleNumber");
        int columnIndexOrThrow3 = MediaSessionCompat.a(cursor, "question");
        int columnIndexOrThrow4 = MediaSessionCompat.a(cursor, "answer");
        int columnIndexOrThrow5 = MediaSessionCompat.a(cursor, "dateCreated");
        int columnIndexOrThrow6 = MediaSessionCompat.a(cursor, "isFavorite");
        boolean favorite = false;
        // Presized to the total row count; an empty cursor yields an empty list, never null.
        List<Riddle> riddles = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(columnIndexOrThrow);
            long riddleNumber = cursor.getLong(columnIndexOrThrow2);
            String question = cursor.getString(columnIndexOrThrow3);
            String answer = cursor.getString(columnIndexOrThrow4);
            String dateText = cursor.getString(columnIndexOrThrow5);
            e_2 dateCreated = this.factory.dao.converters.parseDate(dateText);
            if (cursor.getInt(columnIndexOrThrow6) != 0) {
                favorite = true;
            }
            riddles.add(new Riddle(id, riddleNumber, question, answer, dateCreated, favorite));
            // Reset after each row so one favorite does not mark the rows after it.
            favorite = false;
        }
        return riddles;
    }
}
