package app.util.date

import androidx.room.TypeConverter
import org.threeten.bp.LocalDate

/**
 * Type converter for [LocalDate]
 */
class DateConverter {
    /**
     * Parse the given ISO 8601 [dateString] into [LocalDate]
     */
    @TypeConverter
    fun parseDate(dateString: String?): LocalDate? {
        // Expects yyyy-MM-dd or null. Any other text, including an empty string, throws.
        return dateString?.let { LocalDate.parse(it) }
    }
    
    /**
     * Format the given [date] into an ISO8601 string
     */
    @TypeConverter
    fun formatDate(date: LocalDate?): String? {
        // A null date is stored as NULL.
        return date?.toString()
    }
}
