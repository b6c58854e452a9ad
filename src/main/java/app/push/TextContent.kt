/*
 * Immutable title, message and summary text; CharSequence lets each carry styled spans, not only
 * plain strings.
 */
package app.push

data class TextContent(
    val title: CharSequence,
    val message: CharSequence,
    val summary: CharSequence,
)
