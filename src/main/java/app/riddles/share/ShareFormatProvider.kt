/*
 * Supplies the default share format, TEXT, through one shared instance.
 */
package app.riddles.share

class ShareFormatProvider {

    fun getDefaultFormat() = defaultFormat

    companion object {
        val instance = ShareFormatProvider()
        val defaultFormat = ShareFormat.TEXT
    }

}
