package hu.sydator.commons.widgets.modular;

import module.adapter.ModuleAdapter;

/**
 * One item of a {@link ModuleView}: it creates and binds its own view holder, and carries a tag, a
 * layout and the adapter it was added to.
 */
public abstract class Module<VH extends ModuleAdapter.ModuleViewHolder> {

    private Object tag;
    private ModuleLayoutManager.ModuleLayout moduleLayout;
    private ModuleAdapter attachedAdapter;
    private CharSequence contentDescription;

    public abstract VH onCreateViewHolder(ModuleView parent);

    public abstract void onBindViewHolder(VH holder);

    /**
     * Modules of one class share their views; subclasses with several layouts widen this.
     */
    public int getItemViewType() {
        return getClass().getName().hashCode();
    }

    public Object getTag() {
        return tag;
    }

    public Module<VH> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public ModuleLayoutManager.ModuleLayout getModuleLayout() {
        return moduleLayout;
    }

    public Module<VH> setModuleLayout(ModuleLayoutManager.ModuleLayout moduleLayout) {
        this.moduleLayout = moduleLayout;
        return this;
    }

    public CharSequence getContentDescription() {
        return contentDescription;
    }

    public Module<VH> setContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public ModuleAdapter getAttachedAdapter() {
        return attachedAdapter;
    }

    public void onAddedToAdapter(ModuleAdapter adapter) {
        attachedAdapter = adapter;
    }

    public void onRemovedFromAdapter(ModuleAdapter adapter) {
        if (attachedAdapter == adapter) {
            attachedAdapter = null;
        }
    }

    /**
     * A sticky module stays at the start of a ModuleView whose anchor is enabled.
     */
    public boolean isSticky() {
        return false;
    }

    public boolean onFailedToRecycleView(VH holder) {
        return false;
    }

    public void onViewAttachedToWindow(VH holder) {
    }

    public void onViewDetachedFromWindow(VH holder) {
    }

    public void onViewRecycled(VH holder) {
    }

    /**
     * Called once after a bind, when the view has been measured and placed.
     */
    public void onViewMeasured(VH holder) {
    }
}
