/*
 * Holds one riddle: its id, number, question, answer, optional creation date and favorite flag;
 * the secondary constructor fills id, date and flag for new riddles.
 */
package app.riddle.model

import org.threeten.bp.LocalDate

data class Riddle (

    @JvmField
    var id: Long,
    @JvmField
    var riddleNumber: Long,
    @JvmField
    var question: String,
    @JvmField
    var answer: String,
    @JvmField
    var dateCreated: LocalDate?,
    @JvmField
    var favorite: Boolean

) {

    /**
     * id 0 and favorite false; dateCreated comes from LocalDate.now().
     */
    constructor(number: Long, question: String, answer: String)
            : this(0L, number, question, answer, LocalDate.now(), false)

}
