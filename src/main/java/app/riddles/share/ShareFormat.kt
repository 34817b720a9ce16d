/*
 * Lists the two share formats, image and text, each labelled by its name.
 */
package app.riddles.share

enum class ShareFormat(val label: String) {
    IMAGE("IMAGE"),
    TEXT("TEXT")
}
