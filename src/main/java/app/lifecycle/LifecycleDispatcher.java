/*
 * Fans onStart, onPause and onStop out to registered listeners that are held only weakly, so a
 * listener nothing else references can drop out without being removed. Every dispatch, and
 * getListeners, iterates over the result of CollectionUtils.toList rather than over the live set.
 */
package app.lifecycle;

import app.listeners.LifecycleListener;
import app.util.CollectionUtils;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements Lifecycle{

  /**
   * Backed by a WeakHashMap, so registering a listener does not keep it alive, and adding an equal
   * listener twice keeps a single entry.
   */
  private final Set<LifecycleListener<?>>   listeners = Collections.newSetFromMap(new WeakHashMap<>());

  @Override
  public void onStart(){
    for(final LifecycleListener<?> listener : CollectionUtils.toList(this.listeners)) {
      listener.onStart();
    }
  }

  @Override
  public void onPause(){
    for(final LifecycleListener<?> listener : CollectionUtils.toList(this.listeners)) {
      listener.onPause();
    }
  }

  @Override
  public void onStop(){
    for(final LifecycleListener<?> listener : CollectionUtils.toList(this.listeners)) {
      listener.onStop();
    }
  }

  public void clearListeners() {
    this.listeners.clear();
  }

  public List<LifecycleListener<?>> getListeners(){
    return(CollectionUtils.toList(this.listeners));
  }

  public void addListener(final LifecycleListener<?> listener) {
    this.listeners.add(listener);
  }

  public void removeListener(final LifecycleListener<?> listener) {
    this.listeners.remove(listener);
  }

}
