package app.riddle.dao;

import android.database.Cursor;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import app.riddle.model.Riddle;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged data source that reads all rows of the riddle table.
 */
public class AllRiddlesDataSource extends LimitOffsetDataSource<Riddle> {

    /**
     * Kept so row mapping can reach the DAO's date converter.
     */
    public final RiddleDaoImpl.AllRiddlesFactory factory;

    public AllRiddlesDataSource(RiddleDaoImpl.AllRiddlesFactory factory, RoomDatabase db, RoomSQLiteQuery query,
                                boolean inTransaction, String... tables) {
        super(db, query, inTransaction, tables);
        this.factory = factory;
    }

    @Override
    public List<Riddle> convertRows(Cursor cursor) {
        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "riddleNumber");
        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "question");
        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
        int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "dateCreated");
        int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
        boolean favorite = false;
        // Presized to the total row count; an empty cursor yields an empty list, never null.
        List<Riddle> riddles = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(columnIndexOrThrow);
            long riddleNumber = cursor.getLong(columnIndexOrThrow2);
            String question = cursor.getString(columnIndexOrThrow3);
            String answer = cursor.getString(columnIndexOrThrow4);
            String dateText = cursor.getString(columnIndexOrThrow5);
            LocalDate dateCreated = this.factory.dao.converters.parseDate(dateText);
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
