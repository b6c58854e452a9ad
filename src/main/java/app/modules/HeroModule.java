package app.modules;

import app.detail.modules.ModuleConsumer;

import hu.sydator.commons.widgets.modular.Module;

/**
 * A page's lead module. When it is a hero it is drawn under the toolbar, so the page keeps no top
 * inset; it hands itself to its consumer once its content has loaded.
 */
public abstract class HeroModule extends Module implements EventHitModule {

    public abstract boolean isHero();

    public abstract void setConsumer(ModuleConsumer<HeroModule> consumer);
}
