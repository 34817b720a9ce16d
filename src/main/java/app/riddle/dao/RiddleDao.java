/*
 * Declares the queries Room runs on the riddle table: paged sources for all rows and for favourite
 * rows, two single-row reads, a bulk insert and a single-row update.
 */
package app.riddle.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import app.riddle.model.Riddle;

import java.util.List;

/**
 * Access to the riddle table; {@link RiddleDaoImpl} implements it.
 */
@Dao
public interface RiddleDao {

    @Query("SELECT * FROM riddle")
    DataSource.Factory<Integer, Riddle> getAllRiddles();

    @Query("SELECT * FROM riddle WHERE isFavorite IS 1")
    DataSource.Factory<Integer, Riddle> getFavoriteRiddles();

    /**
     * With no ORDER BY, SQLite decides which row LIMIT 1 returns. Room gives null when the table
     * is empty.
     */
    @Query("SELECT * FROM riddle LIMIT 1")
    Riddle getFirstRiddle();

    /**
     * Latest means highest riddleNumber, not highest id or newest date.
     */
    @Query("SELECT * FROM riddle ORDER BY riddleNumber DESC LIMIT 1")
    Riddle getLatestRiddle();

    @Insert
    void insertAll(List<Riddle> riddles);

    @Update
    void update(Riddle riddle);
}
