/*
 * Shows theme channels as a settings screen and marks the ones the user has booked. setupContent
 * adds a single loader module that builds the list synchronously. The loader fetches the overview,
 * then uses the first teaser's booked-themes URL to fetch the subscriptions. It produces a spacer,
 * a section title and one teaser module per channel. The number of subscriptions is also stored in
 * the RetryCounter singleton.
 */
package app.settings;

import app.core.ServiceLocator;

import app.detail.modules.ThemeChannelTeaserModule;

import app.modules.SpacerModule;
import app.modules.TitleModule;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;

import app.ui.holder.DeviceHolder;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.vodas.VodasThemeChannelOverview;
import de.meldalio.entertaintv.services.model.vodas.VodasThemeSubscriptions;
import de.meldalio.entertaintv.services.model.vodas.asset.ThemeChannelTeaser;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SyncLoader;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.CollectionUtils;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.RetryCounter;

import logging.Logger;

import hu.sydator.commons.widgets.modular.Module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeChannelsFragment extends SettingsBaseFragment {
    @Override
    protected void setupContent() {
        adapter.addModule(new ThemeChannelModuleLoader());
    }

    @Override
    protected int getTitleResId() {
        return StringResources.settings_theme_channels_title;
    }

    private static class ThemeChannelModuleLoader extends SyncLoader {
        @Override
        public List<Module> getModules(DeviceHolder deviceHolder) throws ServiceException {
            final VodasService vodasService = ServiceLocator.vodasService;
            final VodasThemeChannelOverview themeChannelOverview = vodasService.getThemeChannelOverview();
            List<Module> modules = new ArrayList<>();

            final List<ThemeChannelTeaser> theChannelTeasers = themeChannelOverview.getItems();
            if (!AppUtils.isEmptyCollection(theChannelTeasers)) {
                VodasThemeSubscriptions subscriptions = null;

                try {
                    // Only the first teaser's booked-themes URL is requested; the result is then
                    // matched against every teaser below.
                    final ThemeChannelTeaser themeChannelTeaser = theChannelTeasers.get(0);
                    subscriptions = vodasService.getBookedSubscriptions(themeChannelTeaser.getBookedThemesUrl());
                } catch (Exception e) {
                    Logger.error(e);
                    // An expired token is passed on; other failures leave the booked subscriptions unknown
                    if (e instanceof ServiceException && ((ServiceException) e).statusCode == ServiceException.StatusCode.TOKEN_EXPIRED) {
                        throw e;
                    }
                }

                modules.add(new SpacerModule(DimenResources.common_space_at_the_top));

                final String title;
                // A non-empty title from the overview takes precedence; a null or empty one falls
                // back to the localized text.
                if (!TextUtils.isEmpty(themeChannelOverview.getTitle())) {
                    title = themeChannelOverview.getTitle();
                } else {
                    title = LocalizedText.getResourceText(StringResources.settings_theme_channels_text);
                }
                modules.add(new TitleModule(title).setLayoutId(LayoutIds.module_section_header));

                List<String> subscribedThemes = null;
                if (subscriptions != null) {
                    subscribedThemes = subscriptions.getSubscriptions();
                }

                // Records how many themes are subscribed, taken from the list that may be null
                // when the subscription call failed.
                RetryCounter.getInstance().setCount(CollectionUtils.size(subscribedThemes));
                final int size = theChannelTeasers.size();
                for (int i = 0; i < size; i++) {
                    final ThemeChannelTeaser themeChannelTeaser = theChannelTeasers.get(i);
                    // Every row except the last shows a divider; with three teasers, rows 0 and 1
                    // get one.
                    final boolean showDivider = i != size - 1;
                    // A teaser counts as subscribed when its personalisation id appears in the
                    // subscription list. Without a list, no teaser does.
                    boolean subscribed = subscribedThemes != null && subscribedThemes.contains(themeChannelTeaser.getPersonalisationId());
                    modules.add(new ThemeChannelTeaserModule(themeChannelTeaser, showDivider, subscribed));
                }
            }

            return modules;
        }
    }
}
