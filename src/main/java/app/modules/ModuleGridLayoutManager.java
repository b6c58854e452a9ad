/*
 * A ScaledModule built with a scale value that also marks itself as a ModuleLayoutManager.Spacer.
 */
package app.modules;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;

import ui.expandable.ScaledModule;

public class ModuleGridLayoutManager extends ScaledModule implements ModuleLayoutManager.Spacer {
    public ModuleGridLayoutManager(int scale) {
        super(scale);
    }
}
