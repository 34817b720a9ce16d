package app.riddles.repository

import app.riddle.model.Riddle

/**
 * Writes the riddle given at construction to its row when run.
 */
class InsertRiddleTask(private val repository: RiddleRepository, private val riddle: Riddle) :
    Runnable {

    override fun run() {
        repository.dao.update(riddle)
    }

}
