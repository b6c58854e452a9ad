/*
 * Holds an ordered list of Module objects that rejects nulls, instances already present and a
 * second Spacer, and keeps a map from item view type to one reference module of that type. Every
 * add path filters through shouldAdd and records the module in the map. Every remove path shown
 * runs removeUnusedReference afterwards, which drops a map entry once no remaining module has that
 * view type.
 */
package hu.sydator.commons.widgets.modular;

import android.util.SparseArray;

import logging.Logger;
import app.core3.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModuleDataType extends ArrayList<Module> {

    /**
     * Keyed by getItemViewType(); holds one Module per view type that has been added.
     */
    final SparseArray<Module> referenceModulesByType = new SparseArray<>();
    
    private void addReference(Module module) {
        // put overwrites, so the most recently added module of a view type becomes its reference.
        referenceModulesByType.put(module.getItemViewType(), module);
    }
    
    /**
     * Must run after the module has left the list, otherwise the loop would always find the module
     * itself and never drop the entry.
     */
    private void removeUnusedReference(Module module) {
        if (module == null) {
            return;
        }
        
        for (Module module_ : this) {
            if (module_.getItemViewType() == module.getItemViewType()) {
                return; // Skip removal
            }
        }
        
        referenceModulesByType.remove(module.getItemViewType());
    }
    
    /**
     * Membership uses contains, so equals decides what counts as a duplicate instance.
     */
    private boolean shouldAdd(Module module) {
        // Return false on most obscure cases
        if (module == null) {
            return false;
        } else if (this.contains(module)) {
            Logger.warn("Module instance already present in adapter. A single instance of a Module may only be added once. Skipping " + module);
            return false;
        } else if (module instanceof ModuleLayoutManager.Spacer && CollectionUtils.indexOf(this, module, new CollectionUtils.Matcher2<Module, Module>() {
            @Override
            public boolean matches(Module argument, Module element) {
                return argument instanceof ModuleLayoutManager.Spacer;
            }
        }) > -1) {
            Logger.warn("A moduleadapter may only contain one Spacer. Skipping: " + module);
            return false;
        }
        
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends Module> collection) {
        // Delegates to add so each element goes through shouldAdd and addReference; returns true
        // if at least one was added, false for a null or fully rejected collection.
        int added = 0;

        if (collection != null) {
            for (Module module : collection) {
                if (ModuleDataType.this.add(module)) {
                    added++;
                }
            }
        }
        
        return added > 0;
    }

    @Override
    public void clear() {
        // The map is cleared too, so no reference outlives the list.
        referenceModulesByType.clear();
        super.clear();
    }

    public Module getReferenceModuleByType(int viewType) {
        return referenceModulesByType.get(viewType);
    }
    
    /**
     * Inserts at index+1; any index outside 0..size-1, such as -1 from a failed indexOf, appends
     * instead. With size 3, index 1 places the module at position 2 and index 5 appends it.
     */
    public boolean insertAfter(int index, Module module) {
        if (shouldAdd(module)) {
            if (index >= 0 && index < size()) {
                super.add(index+1, module);
            } else {
                super.add(module);
            }
            
            addReference(module);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A lookup that is absent gives index -1 and the module is appended; a null lookup adds
     * nothing.
     */
    public boolean insertBefore(Module lookup, Module module) {
        if (shouldAdd(module) && lookup != null) {
            int index = indexOf(lookup);
            if (index >= 0 && index < size()) {
                super.add(index, module);
            } else {
                super.add(module);
            }
            
            addReference(module);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // The list is pruned first so removeUnusedReference only sees what remains.
        boolean value = super.removeAll(collection);
        
        for (Object object : collection) {
            if (object instanceof Module) {
                removeUnusedReference((Module) object);
            }
        }
        
        return value;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // Elements are copied before removal because their indices are gone once the range is
        // removed.
        ArrayList<Module> removed = new ArrayList<>();
        for (int i = fromIndex; i < toIndex; i++) {
            removed.add(super.get(i));
        }
        super.removeRange(fromIndex, toIndex);

        for (Module module : removed) {
            removeUnusedReference(module);
        }
    }
    
    @Override
    public Module remove(int location) {
        Module module = super.remove(location);
        // removeUnusedReference returns early if the removed element was null.
        removeUnusedReference(module);
        return module;
    }

    @Override
    public boolean add(Module object) {
        if (shouldAdd(object)) {
            addReference(object);
            return super.add(object);
        } else {
            return false;
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends Module> collection) {
        int added = 0;
        
        if (collection != null) {
            List<Module> modules = new ArrayList<>(collection);
            
            // Add elements in reverse order, because the Collection is iterated top down:
            // 0,1,2,3 -add to index(10)-> 10,11,12,13
            // Reverse: 3,2,1,0 -add to index(10)-> 10,11,12,13 ... putting back in correct order
            for (int i=modules.size()-1; i >= 0; i--) {
                Module module = modules.get(i);
                if (this.shouldAdd(module)) {
                    addReference(module);
                    super.add(index, module);
                    added++;
                }
            }
        }

        return added > 0;
    }
    
    @Override
    public boolean remove(Object object) {
        boolean value = super.remove(object);
        if (object instanceof Module) {
            removeUnusedReference((Module) object);
        }
        return value;
    }

    @Override
    public void add(int location, Module object) {
        // Rejected modules are dropped without a signal, since this overload returns void.
        if (shouldAdd(object)) {
            addReference(object);
            super.add(location, object);
        }
    }
    
    /**
     * A null lookup returns false; a lookup not in the list appends through the index -1 path.
     */
    public boolean insertAfter(Module lookup, Module module) {
        if (lookup == null) { 
            return false;
            
        } else {
            int index = indexOf(lookup);
            return insertAfter(index, module);
        }
    }

    /**
     * Add list of modules respecting order of input list.
     */
    public boolean insertAfter(Module lookup, List<? extends Module> modules) {
        int added = 0;
        
        if (modules != null) {
            int index = indexOf(lookup);
            
            // Add elements in reverse order, because the Collection is iterated top down:
            // 0,1,2,3 -add to index(10)-> 10,11,12,13
            // Reverse: 3,2,1,0 -add to index(10)-> 10,11,12,13 ... putting back in correct order
            for (int i= modules.size()-1; i >= 0; i--) {
                // With lookup at index 2 and modules A,B,C, C, then B, then A go to position 3,
                // leaving A,B,C in order. With index -1 each call appends, so the expression walks
                // forward instead: A, B, C.
                if (insertAfter(index, modules.get(index >= 0 ? i : modules.size() - 1 - i))) {
                    added++;
                }
            }
        }
        
        return added > 0;
    }
    
    /**
     * Each module goes right before lookup, which keeps input order: A then B before L gives
     * A,B,L.
     */
    public boolean insertBefore(Module lookup, List<? extends Module> modules) {
        int added = 0;
        
        if (modules != null) {
            for (Module module : modules) {
                if (insertBefore(lookup, module)) {
                    added++;
                }
            }
        }
        
        return added > 0;
    }
}
