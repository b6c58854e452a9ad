package hu.sydator.commons.widgets.modular;

import de.meldalio.entertaintv.smartphone.R;

/**
 * The view tag keys with which a ModuleAdapter marks each item view.
 */
public final class ModuleIds {
    public static final int viewholder = R.id.viewholder;
    public static final int module = R.id.module;
    public static final int position = R.id.position;
    public static final int modulelayout = R.id.modulelayout;
    public static final int bound = R.id.bound;

    private ModuleIds() {
    }
}
