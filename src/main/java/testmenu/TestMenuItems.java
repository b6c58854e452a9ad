package testmenu;

import java.util.List;

import app.detail.modules.ActionTextModule;
import app.detail.modules.TitleModule;
import de.meldalio.entertaintv.services.utils.BaseSettings;
import dividers.DividerModule;
import hu.sydator.commons.widgets.modular.Module;
import module.adapter.ModuleAdapter;

/**
 * The testing menu's FTV migration entry: forces the migration flow for users that are no FTV
 * users (the session flag that AuthUtils.isFtvMigrationNeeded reads).
 */
public class TestMenuItems {

    public static void addTo(ModuleAdapter adapter, List<Module> list) {
        list.add(new TitleModule("FTV migration"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Force FTV migration: " + BaseSettings.isSessionFlag(), v -> {
            BaseSettings.toggleSessionFlag();
            ((ActionTextModule) adapter.findModuleByTag("FORCE_FTV_MIGRATION"))
                    .setTitle("Force FTV migration: " + BaseSettings.isSessionFlag());
            adapter.notifyDataSetChanged();
        }).setTag("FORCE_FTV_MIGRATION"));
    }
}
