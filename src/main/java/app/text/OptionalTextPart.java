/*
 * Holds a text that TextBuilder.build treats as a separator rather than as content, and returns it
 * unchanged.
 */
package app.text;

class OptionalTextPart implements TextBuilder.Part {
    public final CharSequence text;

    OptionalTextPart(CharSequence text) {
        this.text = text;
    }

    @Override
    public CharSequence build() {
        return text;
    }
}
