package de.meldalio.entertaintv.smartphone.components;

import layouts.DefaultModuleLayout;

/**
 * A {@link DefaultModuleLayout} whose padding setters keep its own type, so a layout can be built
 * and assigned in one chain (e.g. side paddings that centre a fixed-width column).
 */
public class FlexibleGridModuleLayout extends DefaultModuleLayout {

    @Override
    public FlexibleGridModuleLayout setPaddingStart(int paddingStart) {
        super.setPaddingStart(paddingStart);
        return this;
    }

    @Override
    public FlexibleGridModuleLayout setPaddingEnd(int paddingEnd) {
        super.setPaddingEnd(paddingEnd);
        return this;
    }
}
