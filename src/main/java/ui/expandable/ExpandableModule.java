/*
 * Header module that owns a list of child modules. While expanded, the children sit in the
 * attached adapter next to the header; while collapsed, they are kept out of it. Adding and
 * removing children update the list and touch the adapter only while expanded and attached. toggle
 * moves the whole group in or out, and a click on the header row calls it. When the module is
 * attached, onAddedToAdapter checks each child's presence against the expanded flag and rebuilds
 * the group on any mismatch.
 */
package ui.expandable;

import android.view.View;

import app.core3.CollectionUtils;

import hu.sydator.commons.widgets.modular.Module;

import module.adapter.ModuleAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableModule<VH extends ModuleAdapter.ModuleViewHolder>
        extends Module<VH> {

    protected ArrayList<Module> children;
    protected boolean expanded;

    public ExpandableModule(boolean expanded) {
        children = new ArrayList<Module>();
        this.expanded = expanded;
    }

    /**
     * Null is ignored. While expanded and attached, the new child is handed to the adapter
     * anchored on the last child, or on the header when there are none; otherwise only the list
     * changes, and the child is shown on the next expand.
     */
    public ExpandableModule<VH> addChild(Module m) {
        if(m instanceof ExpandableModule) {
            throw new IllegalArgumentException("ModuleView does not support directly nested ExpandableModule-s.");
        }
        if (m != null) {

            ModuleAdapter adapter = getAttachedAdapter();
            if(expanded && adapter != null) {
                final Module lastChild;
                if (children.isEmpty()) {
                    lastChild = this;
                } else {
                    lastChild = children.get(children.size() - 1);
                }
                adapter.replaceModule(lastChild, m);
            }
            children.add(m);
        }
        return this;
    }

    public ExpandableModule<VH> addChildAfter(Module anchor, Module m) {
        if(m instanceof ExpandableModule) {
            throw new IllegalArgumentException("ModuleView does not support directly nested ExpandableModule-s.");
        }
        // An anchor that is not among the children falls back to appending through addChild.
        int foundIndex = children.indexOf(anchor);
        if(foundIndex >= 0 && foundIndex < children.size()) {
            ModuleAdapter adapter = getAttachedAdapter();
            if(expanded && adapter != null) {
                adapter.replaceModule(anchor, m);
            }
            children.add(foundIndex + 1, m);
        } else {
            addChild(m);
        }
        return this;
    }

    @Override
    public void onAddedToAdapter(final ModuleAdapter permanentAdapter) {
        super.onAddedToAdapter(permanentAdapter);
        final ModuleAdapter mAdapter = getAttachedAdapter();

        // Look for a child whose presence in the adapter disagrees with the expanded state
        final int inconsistentChildIndex = CollectionUtils.indexOf(children, mAdapter, new CollectionUtils.Matcher2<Module, ModuleAdapter>() {

            @Override
            public boolean matches(Module element, ModuleAdapter extra) {
                if(expanded && !mAdapter.containsModule(element)) {
                    return true;
                } else if(!expanded && mAdapter.containsModule(element)) {
                    return true;
                }
                return false;
            }

        });


        // Any mismatch resets the whole group: every child is removed, and an expanded module is
        // shown again by clearing the flag and toggling, which adds all children back.
        if(inconsistentChildIndex >= 0) {
            if(mAdapter == null) {
                return;
            }
            for(Module subModule : children) {
                mAdapter.removeModule(subModule);
            }
            if(expanded) {
                expanded = false;
                toggle();
            }
        }
    }

    @Override
    public void onBindViewHolder(final VH holder) {
        // Clicking anywhere on the header row expands or collapses the group.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public ExpandableModule<VH> addChildren(Module after, List<? extends Module> modules) {
        if(modules != null) {
            if(!children.contains(after)) {
                for(Module m : modules) {
                    addChild(m);
                }
                return this;
            }
            // Inserting in reverse order right after the same anchor keeps the given order;
            // children [A] with modules [X, Y] become A, Y and then A, X, Y.
            for(int i = modules.size() - 1; i >= 0; i--) {
                addChildAfter(after, modules.get(i));
            }
        }
        return this;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The child always leaves the list, but it leaves the adapter only while the group is shown.
     */
    public ExpandableModule<VH> removeChild(Module m) {
        if (m != null) {
            ModuleAdapter adapter = getAttachedAdapter();
            children.remove(m);
            if(expanded && adapter != null) {
                adapter.removeModule(m);
            }
        }
        return this;
    }

    /**
     * toggle does nothing when there are no children, so setExpanded(true) on an empty module
     * leaves it collapsed.
     */
    public ExpandableModule<VH> setExpanded(boolean expand) {
        if(this.expanded != expand) {
            toggle();
        }
        return this;
    }

    public void toggle() {

        if (children.isEmpty()) {
            return;
        }

        ModuleAdapter adapter = getAttachedAdapter();
        if (adapter != null) {
            // Children are walked from last to first with the header as the anchor each time; for
            // A, B, C it places C, then B, then A.
            for (int i = children.size() - 1; i >= 0; i--) {
                Module subM = children.get(i);
                if (expanded) {
                    adapter.removeModule(subM);
                } else {
                    adapter.replaceModule(this, subM);
                }
            }
        }

        // The flag flips even when no adapter is attached; onAddedToAdapter later brings the
        // adapter in line with it.
        expanded = !expanded;

    }
}
