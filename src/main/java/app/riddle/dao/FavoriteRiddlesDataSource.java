/*
 * Maps cursor pages of favorite riddles into Riddle objects for a paged list. The filtering itself
 * comes from the query that FavoriteRiddlesFactory passes in. Rows are mapped exactly as in
 * AllRiddlesDataSource, with dates parsed through the DAO's converter.
 */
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
 * Paged data source that reads the favorite riddles from the riddle table.
 */
public class FavoriteRiddlesDataSource extends LimitOffsetDataSource<Riddle> {

    public final RiddleDaoImpl.FavoriteRiddlesFactory factory;

    public FavoriteRiddlesDataSource(RiddleDaoImpl.FavoriteRiddlesFactory factory, RoomDatabase db, RoomSQLiteQuery query,
                                     boolean inTransaction, String... tables) {
        super(db, query, inTransaction, tables);
        this.factory = factory;
    }

    @Override
    public List<Riddle> convertRows(Cursor cursor) {
        // Every column is looked up by name on each page, and a missing column throws.
        int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int riddleNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "riddleNumber");
        int questionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "question");
        int answerColumn = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
        int dateCreatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dateCreated");
        int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
        boolean favorite = false;
        // The list is presized to the page's row count, and an empty page returns an empty list.
        List<Riddle> riddles = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            long riddleNumber = cursor.getLong(riddleNumberColumn);
            String question = cursor.getString(questionColumn);
            String answer = cursor.getString(answerColumn);
            String dateText = cursor.getString(dateCreatedColumn);
            // Dates are parsed by the DAO's DateConverter, which also formats them on write.
            LocalDate dateCreated = this.factory.dao.converters.parseDate(dateText);
            // Under the query from getFavoriteRiddles every row has isFavorite 1, so this comes
            // out true. The column is still read, so the mapping does not depend on the query.
            if (cursor.getInt(favoriteColumn) != 0) {
                favorite = true;
            }
            riddles.add(new Riddle(id, riddleNumber, question, answer, dateCreated, favorite));
            // Resetting the flag after each row keeps one row's value from leaking into the next.
            favorite = false;
        }
        return riddles;
    }

}
