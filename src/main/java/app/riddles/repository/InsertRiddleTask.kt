package app.riddles.repository

import app.riddle.model.Riddle

/**
 * Inserts the riddle given at construction when run.
 */
class InsertRiddleTask(private val repository: RiddleRepository, private val riddle: Riddle) :
    Runnable {

    override fun run() {
        repository.dao.insert(riddle)
    }

}
