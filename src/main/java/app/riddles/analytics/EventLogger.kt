/*
 * Declares an event logger type with no members; FirebaseLogger implements it.
 */
package app.riddles.analytics

interface EventLogger
