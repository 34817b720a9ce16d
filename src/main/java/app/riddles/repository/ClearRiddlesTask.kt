/*
 * Runnable that, when run, calls getFirstRiddle on the repository's DAO.
 */
package app.riddles.repository

class ClearRiddlesTask(private val repository: RiddleRepository) : Runnable {

    override fun run() {
        repository.dao.getFirstRiddle()
    }

}
