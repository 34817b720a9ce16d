package app.viewmodel

import app.riddle.model.Riddle
import app.riddles.repository.ClearRiddlesTask
import app.riddles.repository.InsertRiddleTask
import app.riddles.repository.RiddleRepository
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

/**
 * [androidx.lifecycle.ViewModel] that manages a [RiddleRepository] and provides
 * riddle data to the UI.
 */
class RiddleViewModel(application: Application) : AndroidViewModel(application) {
    
    private val repository: RiddleRepository = RiddleRepository.getInstance(application)
    
    /**
     * Paged list of riddles for use with the riddles list.
     *
     * @param forFavorites whether to select only favorite riddles
     */
    fun getPagedRiddles(forFavorites: Boolean): LiveData<PagedList<Riddle>> {
        val source: DataSource.Factory<Int, Riddle> = if (forFavorites)
            repository.dao.getFavoriteRiddles() else
            repository.dao.getAllRiddles()
        // With placeholders on, the list reports the full row count and holds null for rows not
        // yet loaded, so consumers must accept null items. Prefetch distance equals page size:
        // another 20 rows load once access comes within 20 of the loaded end.
        val pagedListConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPrefetchDistance(PREFETCH_BUFFER)
            .setPageSize(PAGE_SIZE)
            .build()
        // Each call builds a new LiveData, so callers keep the returned instance.
        return LivePagedListBuilder(source, pagedListConfig).build()
    }
    
    /**
     * Delete all riddles from the riddle history
     */
    fun resetProgress() {
        // Runs on the repository executor, and the result reaches the UI through the paged list.
        repository.executor.execute(ClearRiddlesTask(repository))
    }
    
    /**
     * Marks a given riddle as "solved"
     *
     * @param riddle riddle to mark as "solved"
     */
    fun markSolved(riddle: Riddle) {
        repository.executor.execute(InsertRiddleTask(repository, riddle))
    }
    
    companion object {
        /**
         * Number of records per page
         */
        private const val PAGE_SIZE = 20
        /**
         * Prefetch distance for the paged list
         */
        private const val PREFETCH_BUFFER = 20
    }
}
