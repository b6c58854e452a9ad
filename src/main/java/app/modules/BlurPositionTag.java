/*
 * Scroll-position module set apart only by its blur-position tag.
 */
package app.modules;

public class BlurPositionTag extends ScrollPositionModule {

    public BlurPositionTag() {
        setTag("tag_blur_position");
    }
}
