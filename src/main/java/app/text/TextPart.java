/*
 * Holds regular content for TextBuilder and returns it unchanged from build.
 */
package app.text;

class TextPart implements TextBuilder.Part {
    public final CharSequence text;

    public TextPart(CharSequence text) {
        this.text = text;
    }

    @Override
    public CharSequence build() {
        return text;
    }
}
