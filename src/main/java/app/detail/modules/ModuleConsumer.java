/*
 * Callback that receives a single module of type T, a Module subtype.
 */
package app.detail.modules;

import hu.sydator.commons.widgets.modular.Module;

public interface ModuleConsumer<T extends Module> {
  void accept(T module);
}
