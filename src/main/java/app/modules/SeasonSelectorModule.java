/*
 * A ScrollPositionModule tagged with a fixed season-selector tag string.
 */
package app.modules;

public class SeasonSelectorModule extends ScrollPositionModule {

    public SeasonSelectorModule() {
        super();
        setTag("tag_season_selector_position");
    }
}
