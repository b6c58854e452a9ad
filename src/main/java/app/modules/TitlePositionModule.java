/*
 * Scroll position marker that is only set apart by its fixed tag.
 */
package app.modules;

public class TitlePositionModule extends ScrollPositionModule{

    public TitlePositionModule() {
        super();
        setTag("tag_title_position");
    }

}
