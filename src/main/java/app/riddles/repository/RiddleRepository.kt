/*
 * Holds the riddle DAO and a single-thread executor, built once from the Room database through
 * double-checked locking; task Runnables in this package call its dao.
 */
package app.riddles.repository

import android.app.Application
import com.melnetec.riddles.data.database.RiddleRoomDatabase
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class RiddleRepository(db: RiddleRoomDatabase) {

    /**
     * One worker thread runs submitted tasks one at a time in submission order.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val dao = db.riddleDao()

    companion object {

        @Volatile private var instance: RiddleRepository? = null

        fun getInstance(application: Application): RiddleRepository =
            instance ?: synchronized(this) {
                instance ?: RiddleRepository(RiddleRoomDatabase.getDatabase(application)).also {
                    instance = it
                }
            }

    }

}
