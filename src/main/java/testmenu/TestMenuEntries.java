package testmenu;

import java.util.List;

import app.detail.modules.ActionTextModule;
import app.detail.modules.TitleModule;
import de.meldalio.entertaintv.services.utils.BaseSettings;
import dividers.DividerModule;
import hu.sydator.commons.widgets.modular.Module;
import module.adapter.ModuleAdapter;

/**
 * The testing menu's token entry: the DCP token counts as expired once, at its next check
 * (Sam3Tokens.isExpired clears the flag again).
 */
public class TestMenuEntries {

    public static void addTo(ModuleAdapter adapter, List<Module> list) {
        list.add(new TitleModule("Tokens"));
        list.add(new DividerModule());
        list.add(new ActionTextModule("Expire DCP token: " + BaseSettings.isCacheDisabled(), v -> {
            BaseSettings.disableCache();
            ((ActionTextModule) adapter.findModuleByTag("EXPIRE_DCP_TOKEN"))
                    .setTitle("Expire DCP token: " + BaseSettings.isCacheDisabled());
            adapter.notifyDataSetChanged();
        }).setTag("EXPIRE_DCP_TOKEN"));
    }
}
