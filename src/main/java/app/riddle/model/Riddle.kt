package app.riddle.model

import f.a.a.e_2

data class Riddle (

    var id: Long,
    var riddleNumber: Long,
    var question: String,
    var answer: String,
    var dateCreated: e_2,
    var isFavorite: Boolean

) {

    /**
     * id 0 and isFavorite false; dateCreated comes from e_2.n().
     */
    constructor(number: Long, question: String, answer: String)
            : this(0L, number, question, answer, e_2.n(), false)

}
