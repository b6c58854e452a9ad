/*
 * Supplies modules together with a selectable flag and a tracking key; getModules defaults to an
 * empty list.
 */
package app.detail.modules;

import hu.sydator.commons.widgets.modular.Module;

import java.util.Collections;
import java.util.List;

public interface ModuleProvider {

  default List<Module<?>> getModules() {
    return Collections.emptyList();
  }

  boolean isSelectable();

  String getTrackingKey();
}
