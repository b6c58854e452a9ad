/*
 * Callback that receives the module adapter an object is attached to.
 */
package app.lanes;

import module.adapter.ModuleAdapter;

public interface AttachedAdapterListener {
    void onAdapterAttached(ModuleAdapter adapter);
}
