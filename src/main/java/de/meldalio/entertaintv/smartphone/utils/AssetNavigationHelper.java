/*
 * Turns a VodasAsset into something the UI can show and open. loadAssetDetails works out which
 * backing object the asset points to and returns the answer as a fixed three-slot list. The object
 * can be a VodasAssetDetails page, a HuaweiChannel or a HuaweiPlayBill. openAsset takes that same
 * list and uses the first filled slot to navigate or play. createAssetModule works on its own and
 * picks the list item class for an asset from its type and its details link.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core3.Callback;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.analytics.ati.UiContentType;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasBroadcast;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.Snackbar;

import hu.sydator.commons.threading.CallbackTask;
import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.ModuleLayoutManager;
import hu.sydator.commons.widgets.modular.Module;

import app.modules.AssetTeaserItem;
import app.modules.AssetTileItem;
import app.modules.BroadcastItem;

import java.util.ArrayList;
import java.util.List;

public class AssetNavigationHelper {

    /**
     * Wraps the lookup in a CallbackTask built with both callbacks and starts it through
     * executeAndReturn, whose handle is returned. The if/else chain below fills at most one slot,
     * so all three can be null when no branch matches.
     */
    @Nullable
    public static Cancellable loadAssetDetails(@NonNull VodasAsset vodasAsset, @Nullable Callback<ArrayList<Object>> callback, @Nullable Callback<ServiceException> exceptionCallback) {
        return new CallbackTask<ArrayList<Object>, ServiceException>(callback, exceptionCallback) {
            @Override
            public ArrayList<Object> call(Void... args) throws ServiceException {
                ArrayList<Object> result = new ArrayList<>();
                boolean isTuneBroadcast = false;
                HuaweiPlayBill huaweiPlayBill = null;
                HuaweiChannel huaweiChannel = null;
                VodasAssetDetails vodasAssetDetails = null;
                try {

                    // The asset is a tune broadcast only when its first button's details link is
                    // exactly "tune" and that button has a non-empty id. A missing or empty button
                    // list, or null parameters, throws here and is swallowed, which leaves the
                    // flag false.
                    isTuneBroadcast = "tune".equals(vodasAsset.getButtons().get(0).getDetailsHref()) &&
                            !TextUtils.isEmpty(vodasAsset.getButtons().get(0).getDetailsParameters().getId());

                } catch (Exception ignored) {
                }

                // A URL details link takes priority over the tune and TV detail cases. The page is
                // kept only if the service returns a VodasAssetDetails; otherwise that slot stays
                // null.
                if (ServiceTools.isUrl(vodasAsset.getDetailsHref())) {
                    VodasPage vodasPage = ServiceLocator.vodasService.getPage(vodasAsset.getDetailsHref());
                    vodasAssetDetails = vodasPage instanceof VodasAssetDetails ? (VodasAssetDetails) vodasPage : null;

                } else if (isTuneBroadcast) {

                    // This id is non-empty here, because isTuneBroadcast only becomes true after
                    // that check.
                    String externalId = vodasAsset.getButtons().get(0).getDetailsParameters().getId();
                    EntertainTvServices huaweiService = ServiceLocator.huaweiService;
                    List<HuaweiChannel> channels = huaweiService.channel().all().getAllChannels(false);
                    huaweiService.channel().all().getAllChannelDynamic(false);
                    // Linear search for the first channel whose external code equals the button
                    // id. With no match, the channel slot stays null.
                    for (HuaweiChannel channel : channels) {
                        if (externalId.equals(channel.getExternalCode())) {
                            huaweiChannel = channel;
                            break;
                        }
                    }

                } else if (NavigationAction.TV_DETAIL.equalsName(vodasAsset.getDetailsHref())) {

                    // For a TV detail link, the asset's own details id is looked up in the EPG.
                    // Only the first returned play bill is kept, and an empty result leaves the
                    // slot null.
                    EntertainTvServices huaweiService = ServiceLocator.huaweiService;
                    List<HuaweiPlayBill> huaweiPlayBills = huaweiService.epg().getContentDetailWithVodas(vodasAsset.getDetailsParameters().getId());
                    if (!AppUtils.isEmptyCollection(huaweiPlayBills))
                        huaweiPlayBill = huaweiPlayBills.get(0);
                }

                // The add order sets the indices that openAsset reads: 0 play bill, 1 asset
                // details, 2 channel. Nulls are added too, so the list size is always three.
                result.add(huaweiPlayBill);
                result.add(vodasAssetDetails);
                result.add(huaweiChannel);

                return result;
            }

        }.executeAndReturn();
    }

    /**
     * Broadcasts become a BroadcastItem. Any other asset becomes an AssetTileItem when its details
     * link marks it as a series or movie, and an AssetTeaserItem otherwise. The tile and the
     * teaser get the same chain of setters, with the analytics site id taken from eventHit when it
     * is present.
     */
    @Nullable
    public static Module createAssetModule(
            @NonNull VodasAsset vodasAsset,
            boolean showContentNameOnImage,
            @DrawableRes int badgeDrawableResource,
            String channelName,
            String imageCacheKey,
            ModuleLayoutManager.ModuleLayout moduleLayout,
            @Nullable UiContentType uiContentType,
            @Nullable EventHit eventHit) {
        if (vodasAsset instanceof VodasBroadcast) {
            return new BroadcastItem((VodasBroadcast) vodasAsset, showContentNameOnImage, channelName)
                    .setImageCacheKey(imageCacheKey)
                    .setBadgeResource(badgeDrawableResource)
                    .setModuleLayout(moduleLayout);
        } else {
            String launchUrl = vodasAsset.getDetailsHref();
            AtiParameters.Level2SiteId level2SiteId = eventHit == null ? null : eventHit.getAtiLevel2SiteId();

            // Classification runs only when there is a details link and the asset reports no
            // launch URL; otherwise the teaser is built. Matching is by plain substring, so a link
            // containing "GN_EP" gives isSeries true. A link with both series and movie markers is
            // still built as a series tile, because isSeries is the flag that gets passed.
            if (launchUrl != null && !vodasAsset.hasLaunchUrl()) {
                boolean isSeries = launchUrl.contains("DMM_SERIES") || launchUrl.contains("GN_SERIES") || launchUrl.contains("GN_SEASON")
                        || launchUrl.contains("GN_EP") || launchUrl.contains("DMM_SEASON") || launchUrl.contains("DMM_EPISODE") || launchUrl.contains("Season");

                boolean isMovie = launchUrl.contains("DMM_MOVIE") || launchUrl.contains("GN_MV") || launchUrl.contains("ACCEDO_TESTMOVIE");
                if (isSeries || isMovie) {
                    return new AssetTileItem(vodasAsset,
                            showContentNameOnImage,
                            isSeries)
                            .setContentType(uiContentType)
                            .setSiteId(level2SiteId)
                            .setPositionOffset(badgeDrawableResource)
                            .setImageFormat(imageCacheKey)
                            .setModuleLayout(moduleLayout);
                }
            }

            return new AssetTeaserItem(vodasAsset, showContentNameOnImage)
                    .setContentType(uiContentType)
                    .setSiteId(level2SiteId)
                    .setPositionOffset(badgeDrawableResource)
                    .setImageFormat(imageCacheKey)
                    .setModuleLayout(moduleLayout);
        }
    }

    /**
     * Expects the list built by loadAssetDetails, since slots are read by index and cast to fixed
     * types. The order of preference is play bill, then channel, then asset details, then an error
     * snackbar with localized text. The context is cast to Activity on both playback paths, so it
     * must be an Activity there.
     */
    public static void openAsset(@NonNull ArrayList<Object> huaweiAssetPair, @NonNull Context context) {
        HuaweiPlayBill huaweiPlayBill = (HuaweiPlayBill) huaweiAssetPair.get(0);
        VodasAssetDetails vodasAssetDetails = (VodasAssetDetails) huaweiAssetPair.get(1);
        HuaweiChannel huaweiChannel = (HuaweiChannel) huaweiAssetPair.get(2);

        if (huaweiPlayBill != null) {
            // A play bill that is on air is played live on its channel, found in the OTT channel
            // cache by the play bill's channel id. A cache miss shows the error instead. A play
            // bill that is not on air opens its detail screen.
            if (huaweiPlayBill.isOnAir()) {
                HuaweiChannel channel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(huaweiPlayBill.getChannelid());
                if (channel != null)
                    ChannelHelper.playChannel((Activity) context, channel, null);
                else
                    Snackbar.error(context, LocalizedText.getUserText("1002002"));
            } else {
                Navigator.openPlayBill(context, huaweiPlayBill);
            }
        } else if (huaweiChannel != null) {
            ChannelHelper.playChannel((Activity) context, huaweiChannel, null);
        } else if (vodasAssetDetails != null) {
            Navigator.openAssetDetails(context, vodasAssetDetails);
        } else {
            Snackbar.error(context, LocalizedText.getUserText("1002002"));
        }
    }
}
