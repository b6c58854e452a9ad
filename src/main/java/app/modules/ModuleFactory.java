package app.modules;

import app.resources.DimenResources;

/**
 * Footer of the More page: the space kept free below the menus.
 */
public class ModuleFactory extends SpacerModule {

    public ModuleFactory() {
        super(DimenResources.menu_footer_space_bottom);
    }
}
