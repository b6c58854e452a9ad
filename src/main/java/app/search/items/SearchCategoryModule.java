/*
 * Carousel module that uses the search category layout and always reports itself as sticky.
 */
package app.search.items;

import app.lanes.CarouselModule;
import app.resources.LayoutIds;

public class SearchCategoryModule extends CarouselModule {

    public SearchCategoryModule() {
        viewType = LayoutIds.module_search_category;
    }

    @Override
    public boolean isSticky() {
        return true;
    }

}
