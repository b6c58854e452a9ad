/*
 * Adapts a RecyclerView to a list of Module objects, letting each module create, bind and handle
 * the lifecycle of its own view holder. Two lists are kept: modules is the one edited by the
 * insert, add, move and remove methods, and visibleModules is the one that positions, counts and
 * lookups read. Most mutators change modules and then call updateModules, which rebuilds
 * visibleModules as a copy, sends per-item insert and remove notifications and then fires
 * onAddedToAdapter and onRemovedFromAdapter. Holder callbacks find their module through the tag
 * written in onBindViewHolder. Item ids come from each module's hashCode, with stable ids enabled.
 */
package module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core3.CollectionUtils;

import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleDataType;
import hu.sydator.commons.widgets.modular.ModuleIds;

import layouts.DefaultModuleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter that displays the passed modules.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> implements Iterable<Module> {

    /**
     * Returned by getModuleLayout for modules without a layout of their own; static, so one
     * instance is shared by every adapter.
     */
    public static final ModuleLayoutManager.ModuleLayout defaultLayout = new DefaultModuleLayout();

    public static interface ModuleAdapterItem {


    }

    /**
     * Links item view and holder both ways through view tags, so code holding only the view can
     * get back to the holder and its module.
     */
    public static class ModuleViewHolder extends RecyclerView.ViewHolder {

        public final ModuleView moduleView;

        public ModuleViewHolder(ModuleView parent, int layoutId) {
            // Inflating with attachToRoot false leaves adding the view to the RecyclerView.
            this(parent, LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        public ModuleViewHolder(ModuleView view, View itemView) {
            super(itemView);
            moduleView = view;
            itemView.setTag(ModuleIds.viewholder, this);
        }

        public Context getContext() {
            return itemView.getContext();
        }

        /**
         * Returns null until onBindViewHolder has stored the module tag on this holder's view.
         */
        public Module getModule() {
            return (Module) itemView.getTag(ModuleIds.module);
        }
    }

    /**
     * Contains module which exist in this adapter.
     * It is used only for insert / update / delete.
     */
    protected final ModuleDataType modules = new ModuleDataType();

    /**
     * This field contains the visible modules.
     */
    protected final ModuleDataType visibleModules = new ModuleDataType();

    public ModuleAdapter(ModuleAdapterItem item) {

        // this parameter is not used
        super();
        // Stable ids make RecyclerView use getItemId, which is derived from the module's hashCode.
        setHasStableIds(true);
    }

    /**
     * Insert module to the given index.
     */
    public ModuleAdapter insertModule(int index, Module module) {
        // After updateModules the two lists hold the same order, so the index also matches the
        // visible position.
        modules.add(index, module);
        updateModules();
        return this;
    }

    /**
     * Insert module before the given module of this adapter.
     */
    public ModuleAdapter insertModule(Module before, Module module) {
        // updateModules runs only when insertBefore reports that the list changed.
        if (modules.insertBefore(before, module)) {
            updateModules();
        }
        return this;
    }

    /**
     * Simple add to the end of the adapter.
     */
    public ModuleAdapter addModule(Module module) {
        if (modules.add(module)) {
            updateModules();
        }
        return this;
    }

    /**
     * Insert all modules to the end of list
     */
    public ModuleAdapter addModules(List<? extends Module> modules) {
        if (this.modules.addAll(modules)) {
            updateModules();
        }
        return this;
    }

    /**
     * Removes all modules from this Adapter.
     */
    public ModuleAdapter clearModules() {
        modules.clear();
        // Both lists are emptied directly, bypassing updateModules, so no per-item notifications
        // or onRemovedFromAdapter callbacks are made.
        visibleModules.clear();
        // since we removed all items, the only way is to reload the whole adapter
        notifyDataSetChanged();
        return this;
    }

    public boolean containsModule(Module module) {
        return visibleModules.contains(module);
    }

    public Module getModule(int index) {
        return visibleModules.get(index);
    }

    public Module findModuleByTag(final Object tag) {
        if (tag == null) {
            return null;
        }

        // The matcher calls equals on the non-null tag, so modules whose tag is null simply do not
        // match; the first match in visible order wins.
        int position = CollectionUtils.indexOf(visibleModules, tag, new CollectionUtils.Matcher2<Module, Object>() {
            @Override
            public boolean matches(Module module, Object object) {
                return object.equals(module.getTag());
            }
        });

        // A negative index means no module carries the tag.
        if (position >= 0) {
            return visibleModules.get(position);
        }

        return null;
    }

    public ModuleLayoutManager.ModuleLayout getModuleLayout(int index) {
        Module module = visibleModules.get(index);
        ModuleLayoutManager.ModuleLayout moduleLayout = module.getModuleLayout();
        return moduleLayout == null ? defaultLayout : moduleLayout;
    }

    public int indexOfModule(Module module) {
        return visibleModules.indexOf(module);
    }

    public List<Module> getModules() {
        // A read-only view of the live list, so later updates show through and callers cannot
        // modify it.
        return Collections.unmodifiableList(visibleModules);
    }



    /**
     * Gives the set of modules which has the given tag.
     */
    public List<Module> getModulesByTag(Object tag) {

        List<Module> result = new ArrayList<>();

        if (tag != null) {
            for (Module module : visibleModules) {
                if (tag.equals(module.getTag())) {
                    result.add(module);
                }
            }
        }

        return result;
    }

    /**
     * Checks if the adapter contains a module with the given tag.
     */
    public boolean hasModuleWithTag(Object tag) {

        if (tag != null) {
            for (Module module : visibleModules) {
                if (tag.equals(module.getTag())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Insert the new module right after the old one, which stays.
     */
    public ModuleAdapter replaceModule(Module oldModule, Module newModule) {
        // Nothing is removed; newModule goes directly after oldModule and both stay in the
        // adapter.
        if (modules.insertAfter(oldModule, newModule)) {
            updateModules();
        }
        return this;
    }

    /**
     * Insert the passed modules before the given module which exists in this adapter's children.
     */
    public ModuleAdapter insertModules(Module before, List<? extends Module> newModules) {
        if (modules.insertBefore(before, newModules)) {
            updateModules();
        }
        return this;
    }

    /**
     * Insert the module "after" right before the target module.
     */
    public ModuleAdapter moveModule(Module target, Module after) {
        // The module passed as after is inserted directly before target.
        if (modules.insertBefore(target, after)) {
            updateModules();
        }
        return this;
    }

    public boolean isEmpty() {
        return visibleModules.isEmpty();
    }

    @Override
    public Iterator<Module> iterator() {
        // Wrapping the list iterator hides its remove, so callers get the default Iterator.remove,
        // which throws instead of changing the list.
        return new Iterator<Module>() {

            private Iterator<Module> delegate = visibleModules.iterator();

            @Override
            public Module next() {
                return delegate.next();
            }

            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }
        };
    }

    /**
     * Insert the passed modules right after the given module, in their order.
     */
    public ModuleAdapter replaceModules(Module replace, List<? extends Module> newModules) {
        if (modules.insertAfter(replace, newModules)) {
            updateModules();
        }
        return this;
    }

    /**
     * Synchronizes the visible modules with the module list and notifies the inserted and removed items.
     */
    public void updateModules() {

        // Snapshot of the old visible order, used to work out which modules were inserted or
        // removed.
        ArrayList<Module> oldModules = new ArrayList<>(visibleModules);

        ArrayList<Module> added = new ArrayList<>();
        ArrayList<Module> removed = new ArrayList<>();

        // Rebuilt from scratch so visibleModules ends as an exact copy of modules.
        visibleModules.clear();

        for (Module module : modules) {
            visibleModules.add(module);
            if (!oldModules.contains(module)) {
                // The new module's position is its index in the rebuilt list, i.e. the last one
                // added so far.
                notifyItemInserted(visibleModules.size() - 1);
                added.add(module);
            } else {
                // Matched entries are set to null so any entry left non-null afterwards was
                // removed, and a module listed twice matches two separate old entries.
                oldModules.set(oldModules.indexOf(module), null);
            }
        }

        for (int i = 0; i < oldModules.size(); i++) {
            Module old = oldModules.get(i);
            if (old != null) {
                // Removals are reported at their old positions. Example: old [A,B,C] and new
                // [A,D,C] give insert at 1 for D, then B is the only non-null entry left, giving
                // remove at 1.
                notifyItemRemoved(i);
                removed.add(old);
            }
        }

        // Module callbacks run only after all notifications, so each module sees the final visible
        // list.
        for (Module module : added) {
            module.onAddedToAdapter(this);
        }

        for (Module module : removed) {
            module.onRemovedFromAdapter(this);
        }

    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        Module module = getModule(position);
        // These tags are written before the module binds, so the module and later holder callbacks
        // can read its position, itself and its layout from the view.
        holder.itemView.setTag(ModuleIds.position, position);
        holder.itemView.setTag(ModuleIds.module, getModule(position));
        holder.itemView.setTag(ModuleIds.modulelayout, getModuleLayout(position));
        holder.itemView.setTag(ModuleIds.bound, true);
        holder.itemView.setContentDescription(module.getContentDescription());
        module.onBindViewHolder(holder);
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent must be a ModuleView; a module of the requested view type from the visible
        // list creates the holder.
        return visibleModules.getReferenceModuleByType(viewType).onCreateViewHolder((ModuleView) parent);
    }

    @Override
    public int getItemCount() {
        return visibleModules.size();
    }

    public int getModuleCount() {
        return getItemCount();
    }

    public void notifyModulesChanged() {
        notifyDataSetChanged();
    }

    @Override
    public boolean onFailedToRecycleView(ModuleViewHolder holder) {
        // Like the other holder callbacks, this relies on the module tag set when the holder was
        // bound.
        return holder.getModule().onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(ModuleViewHolder holder) {
        holder.getModule().onViewAttachedToWindow(holder);
    }

    @Override
    public long getItemId(int position) {
        Module module = visibleModules.get(position);
        // The module's hashCode serves as its stable id, so a module keeps its id across moves.
        return module.hashCode();
    }

    @Override
    public void onViewDetachedFromWindow(ModuleViewHolder holder) {
        holder.getModule().onViewDetachedFromWindow(holder);

    }

    @Override
    public void onViewRecycled(ModuleViewHolder holder) {
        holder.getModule().onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Each module picks its own view type, which onCreateViewHolder uses to find a module that
        // can build the holder.
        return getModule(position).getItemViewType();
    }

    /**
     * Remove the given module.
     */
    public ModuleAdapter removeModule(Module module) {
        if (modules.remove(module)) {
            updateModules();
        }
        return this;
    }

    public ModuleAdapter removeModulesByTag(Object tag) {

        // A null tag or an empty list returns without notifying.
        if (tag == null || modules.isEmpty()) {
            return this;
        }

        Module module;
        for (int i=0; i<modules.size(); i++) {
            module = modules.get(i);
            if (module != null && tag.equals(module.getTag())) {
                // Later entries shift left after a removal, so i is stepped back to recheck the
                // same index.
                modules.remove(i);
                // Both lists are edited directly rather than through updateModules, so the change
                // is announced only by the full reload below.
                visibleModules.remove(module);
                i--;
            }
        }

        notifyDataSetChanged();
        return this;
    }

    /**
     * Replaces the modules which has the given parent module.
     *
     * @param withTag if it is true, the parent module is removed as well
     */
    public ModuleAdapter replaceChildModules(Module parent, List<? extends Module> newModules, boolean withTag) {

        if (parent == null) {
            return this;
        }

        // remove children
        Module module;
        for (int i=0; i<modules.size(); i++) {
            module = modules.get(i);
            // A module counts as a child of parent when its tag equals parent.
            if (module != null && parent.equals(module.getTag())) {
                modules.remove(i);
                i--;
            }
        }

        // add new children
        if (newModules != null && !newModules.isEmpty()) {
            for (Module newModule : newModules) {
                // Tagging new modules with parent lets the next call find and remove them as
                // children.
                newModule.setTag(parent);
            }
            // Children go before parent, e.g. [P, X] with children [c1, c2] becomes [c1, c2, P,
            // X], or [c1, c2, X] when withTag is true.
            modules.insertBefore(parent, newModules);
        }

        // finally remove the parent from the list
        if (withTag) {
            modules.remove(parent);
        }

        // update
        updateModules();

        return this;
    }

    public ModuleAdapter() {
        // Delegates with null since the constructor argument is ignored.
        this(null);
    }

}
