/*
 * Static helpers for live channels. They filter and reorder channel lists, build Picasso targets
 * that switch between a logo image and a text fallback, work out the number shown for a channel,
 * and either start playback or show one explanatory message. Channel numbers come from the
 * device's cached custom numbers first, then from the IPTV regional configuration, and finally
 * from the system channel number. playChannel and playBill both evaluate a
 * ChannelAvailabilityChecker: a bookable result opens PlayerActivity, otherwise
 * handlePlaybackState shows a single message and the cached error info is reset. Restriction
 * messages map the three player rights (time shift, instant restart, playback capabilities) onto
 * one resource string.
 */
package de.meldalio.entertaintv.smartphone.utils;

import app.player.PlayerStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.model.ChannelType;
import de.meldalio.entertaintv.services.model.epg.EpgSourceFilter;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiCustomChannelNumbers;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.settings.RegionalConfiguration;
import de.meldalio.entertaintv.services.model.vodas.VodasBootstrap;
import de.meldalio.entertaintv.services.model.vodas.VodasPromoChannel;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.resources.StringResources;

public class ChannelHelper {

    /**
     * Works on the passed list in place and returns that same instance. The list is left untouched
     * when AppUtils.isEmptyCollection reports it empty, or when the filter asks for IPTV channels.
     * Otherwise every channel whose type is not VIDEO_CHANNEL is dropped.
     */
    public static List<HuaweiChannel> removeNonIptvChannels(List<HuaweiChannel> ottChannels, EpgSourceFilter filter) {
        // && binds tighter than ||, so this reads as: empty list, or (a filter is given and its
        // type is IPTV). A null filter therefore leads to filtering.
        if (AppUtils.isEmptyCollection(ottChannels) || filter != null && ChannelType.IPTV == filter.getChannelType()) {
            return ottChannels;
        }
        ottChannels.removeIf(ottChannel -> isNotVideoChannel(ottChannel));
        return ottChannels;
    }

    private static boolean isNotVideoChannel(HuaweiChannel ottChannel) {
        // The literal is the receiver, so a channel with a null type counts as non-video instead
        // of throwing. The comparison ignores case.
        return !"VIDEO_CHANNEL".equalsIgnoreCase(ottChannel.getType());
    }

    /**
     * Returns a list with the active promo channel from the VODAS bootstrap at index 0. When the
     * promo is already in the list it is moved, for example [A, B, P] becomes [P, A, B]. When it
     * is missing and forceIfNotInList is true, the cached channel with that external code is
     * prepended. The caller's list is never reordered; any change is made on a copy.
     */
    public static List<HuaweiChannel> withPromoChannelFirst(List<HuaweiChannel> channels, boolean forceIfNotInList) {
        if (AppUtils.isEmptyCollection(channels) && !forceIfNotInList) {
            return channels;
        }

        // No bootstrap, or no promo channel id, means there is no promo, and the input is returned
        // as is.
        VodasBootstrap bootstrap = ServiceLocator.vodasService.getBootstrap();
        VodasPromoChannel promoChannel = bootstrap == null ? null : bootstrap.getPromoChannel();
        Date today = new Date();
        if (promoChannel == null || TextUtils.isEmpty(promoChannel.getId())) {
            return channels;
        }

        // Both bounds are inclusive: a moment exactly equal to validFrom or validTo counts as
        // valid.
        boolean validDateRange = !today.before(promoChannel.getValidFrom()) && !today.after(promoChannel.getValidTo());
        if (!validDateRange) {
            return channels;
        }

        int index = -1;
        if (!AppUtils.isEmptyCollection(channels)) {
            for (int i = 0, n = channels.size(); i < n; i++) {
                HuaweiChannel channel = channels.get(i);
                // Matches the channel's external code against the promo id, ignoring case. Only
                // the first match is used.
                if (channel.getExternalCode().equalsIgnoreCase(promoChannel.getId())) {
                    index = i;
                    break;
                }
            }
        }

        // nothing to do
        if (index == -1 && !forceIfNotInList) {
            return channels;
        }

        // load copy of list and move promoChannel first
        List<HuaweiChannel> result = channels == null ? new ArrayList<>() : new ArrayList<>(channels);

        if (index != -1) {
            // Removing and then inserting at 0 keeps the other channels in their relative order.
            result.add(0, result.remove(index));
        } else {
            HuaweiChannel promoHuaweiChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelByExternalCode(promoChannel.getId());
            // If the promo channel is not in the OTT cache, the result is an unchanged copy.
            if (promoHuaweiChannel != null) {
                result.add(0, promoHuaweiChannel);
            }
        }


        return result;
    }

    /**
     * Builds a Picasso target for a channel logo. On success it shows the downscaled bitmap with
     * CENTER_INSIDE and hides the text label. While the load is pending, and on failure, the label
     * is shown and the image gets fallbackVisibility. Picasso keeps only a weak reference to a
     * Target, so the caller must hold on to the returned object until loading ends.
     */
    public static Target createLogoImageCallback(final ImageView imageView, final TextView textView, final int fallbackVisibility) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageBitmap(AppUtils.downscaleBitmap(bitmap));
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                imageView.setVisibility(fallbackVisibility);
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setVisibility(fallbackVisibility);
                textView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The padding is applied only when the real bitmap arrives. The placeholder and the error
     * drawable are shown with CENTER_CROP and keep whatever padding the view already had,
     * including padding from an earlier successful load.
     */
    public static Target createPaddedImageCallback(final ImageView imageView, final int xPadding, final int yPadding) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setPadding(xPadding, yPadding, xPadding, yPadding);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(placeHolderDrawable);
            }
        };
    }


    /**
     * True as soon as any one of the three rights is missing, matching the cases where
     * buildRestrictionMessage returns a non-empty text.
     */
    public static boolean hasRestrictedPlayback(PlayerStream userRights) {
        return !userRights.hasInstantRestart() || !userRights.hasTimeShift() || !userRights.hasPlaybackCapabilities();
    }

    public static String formatText(String text) {
        return ImageUrlBuilder.buildImageUrl(text);
    }

    /**
     * With a device, the number is resolved per device through getChannelNumberForDevice. Without
     * one, the channel's system number is used directly.
     */
    public static String getChannelNumber(HuaweiChannel channel, HuaweiDevice device, ChannelType channelType) {
        String channelNumber;
        if (device != null) {
            channelNumber = getChannelNumberForDevice(channel, device.getDeviceId(), channelType);
        } else {
            channelNumber = channel.getSysChanNo();
        }
        return channelNumber;
    }

    /**
     * Lookup order: the custom number for the channel's content id, then the IPTV regional
     * configuration, then getSysChanNo. Returns an empty string for a null channel or an empty
     * device id.
     */
    public static String getChannelNumberForDevice(HuaweiChannel ottChannel, String deviceId, ChannelType channelType) {
        if (ottChannel == null || TextUtils.isEmpty(deviceId)) {
            return "";
        }

        String channelNumber = null;
        HuaweiCustomChannelNumbers customChannelNumbers;

        // Every channel type other than OTT, including null, reads the IPTV cache.
        if (channelType == ChannelType.OTT) {
            customChannelNumbers = ServiceLocator.huaweiService.channel().ott().getCachedCustomChannelNumbers(deviceId);
        } else {
            customChannelNumbers = ServiceLocator.huaweiService.channel().iptv().getCachedCustomChannelNumbers(deviceId);
        }

        if (customChannelNumbers != null
            && customChannelNumbers.getCustomChannelNumbers() != null
            && !TextUtils.isEmpty(ottChannel.getContentId())
            && !TextUtils.isEmpty(customChannelNumbers.getCustomChannelNumbers().get(ottChannel.getContentId()))) {

            channelNumber = customChannelNumbers.getCustomChannelNumbers().get(ottChannel.getContentId());
        } else if (channelType == ChannelType.IPTV
                   && (customChannelNumbers == null || customChannelNumbers.getCustomChannelNumbers() == null)) {
            RegionalConfiguration regionalConfiguration = ServiceLocator.huaweiService.channel().iptv().getCachedRegionalConfiguration(deviceId);
            if (regionalConfiguration != null && !ServiceTools.isEmpty(regionalConfiguration.getEntries())) {
                for (RegionalConfiguration.Entry entry : regionalConfiguration.getEntries()) {
                    if (Objects.equals(entry.getExternalId(), ottChannel.getExternalCode())) {
                        // The entry's position becomes the number as text, so position 12 gives
                        // "12". The first entry whose external id equals the channel's external
                        // code wins.
                        channelNumber = "" + entry.getPosition();
                        break;
                    }
                }
            }
        }

        return channelNumber != null ? channelNumber : ottChannel.getSysChanNo();
    }

    /**
     * When no checker is supplied, one is built on the spot from the channel's content id and
     * evaluated for booking. On the bookable path the player receives the checker's OTT channel,
     * not the passed one.
     */
    public static void playChannel(Activity activity, HuaweiChannel ottChannel, ChannelAvailabilityChecker preloadedChecker) {
        if (preloadedChecker == null) {
            // check bookable state on-demand
            preloadedChecker = new ChannelAvailabilityChecker()
                    .loadOttAndIptvChannels(ottChannel.getContentId())
                    .evaluateBooking();
        }
        if (preloadedChecker.isBookable()) {
            PlayerActivity.startPlayer(activity, PlayerStream.forLiveChannel(preloadedChecker.getOttChannel()));
        } else {
            AppUtils.recordChannelAccess(ottChannel);

            // show dialog regarding error/booking state
            handlePlaybackState(activity, preloadedChecker);
            // This runs after handlePlaybackState, so the message has already been chosen and
            // shown before the cached error info is set to null.
            ServiceLocator.cacheService.setErrorInfo(null);
        }
    }

    /**
     * Resolves the playbill's channel from the OTT cache. Playback is attempted only when the
     * channel is cached and getPhysicalChannels(false) is non-null. If the checker finds it
     * bookable, the live stream starts with the playbill as its source.
     */
    public static void playBill(Activity activity, HuaweiPlayBill playBill, boolean startInstant) {
        HuaweiChannel ottChannel = ServiceLocator.huaweiService.channel().ott().getCachedChannelById(playBill.getChannelid());
        if (ottChannel != null && ottChannel.getPhysicalChannels(false) != null) {
            // check bookable state on-demand
            ChannelAvailabilityChecker checker = new ChannelAvailabilityChecker()
                    .loadOttAndIptvChannels(ottChannel.getContentId())
                    .evaluateBooking();
            if (checker.isBookable()) {
                // startInstant=true asks the player for INSTANT_RESTART; false leaves the playback
                // mode at NONE.
                PlayerStream.PlaybackMode playbackMode = startInstant ? PlayerStream.PlaybackMode.INSTANT_RESTART : PlayerStream.PlaybackMode.NONE;
                PlayerActivity.startPlayer(activity, PlayerStream.forLiveChannel(ottChannel).setSource(playBill).setPlaybackMode(playbackMode));
            } else {
                AppUtils.recordChannelAccess(ottChannel);

                // show dialog regarding error/booking state
                handlePlaybackState(activity, checker);
                ServiceLocator.cacheService.setErrorInfo(null);
            }
        } else {
            // Reached when the channel is not cached or has no physical channels. A generic error
            // is shown, and its message code depends on startInstant.
            AppUtils.recordChannelAccess(ottChannel);

            DialogUtils.showErrorWithMessage(activity, LocalizedText.getUserText(startInstant ? "4002200" : "4002000"), null);
        }
    }

    /**
     * Shared by the OTT and IPTV variants below, which differ only in the channel service they
     * pass in.
     */
    private static boolean isChannelBooked(HuaweiChannel ottChannel, OttChannelService channelService) {
        return channelService.isChannelBooked(ottChannel);
    }

    public static boolean isOttChannelBooked(HuaweiChannel ottChannel) {
        return isChannelBooked(ottChannel, ServiceLocator.huaweiService.channel().ott());
    }

    public static boolean isIptvChannelBooked(HuaweiChannel ottChannel) {
        return isChannelBooked(ottChannel, ServiceLocator.huaweiService.channel().iptv());
    }

    /**
     * Validity is always checked against the OTT channel service, whatever the channel's source.
     */
    public static boolean isValidForDevice(HuaweiChannel ottChannel) {
        return ServiceLocator.huaweiService.channel().ott().isChannelValidForDevice(ottChannel);
    }

    /**
     * Shows exactly one message, chosen in this order: booking state, unsupported device,
     * geo-blocking, missing right, and finally a generic error. Each branch returns, so later
     * checks run only when the earlier ones pass.
     */
    public static void handlePlaybackState(Activity context, ChannelAvailabilityChecker checker) {
        // booking result has priority over other errors
        LocalNetworkConstants.BookingState bookResult = checker.getBookingState();
        if (bookResult != null) {
            // Channels that can only play on a set-top box get a short snackbar. Every other
            // booking state gets the booking alert dialog.
            if (bookResult == LocalNetworkConstants.BookingState.ONLY_STB_PLAYBACK) {
                String userMessage = LocalizedText.getResourceText(StringResources.alert_stb_only_channel_playback);
                Snackbar.message(context, userMessage);
            } else {
                DialogUtils.showBookingAlert(context, bookResult);
            }
            return;
        }
        if (!checker.isDeviceSupported()) {
            DialogUtils.showErrorWithMessage(context, LocalizedText.getErrorBody(LocalizedText.getError("4002011")), ChannelHelper::hideOverlay);
            return;
        }
        if (checker.isGeoBlocked()) {
            // The overlay callback opens the geo-block info page only when OK is pressed. It does
            // not hide the overlay itself.
            DialogUtils.showGeoblockedOverlay(context, (overlay, okPressed) -> openGeoblockedUrl(context, overlay, okPressed));
            return;
        }
        if (!checker.isRightGranted()) {
            DialogUtils.showErrorWithMessage(context, LocalizedText.getErrorBody(LocalizedText.getError("4002001")), ChannelHelper::hideOverlayOnCancel);
            return;
        }
        // Fallback when none of the checks explains the failure. It uses the same message code as
        // playBill's non-instant error.
        String userMessage = LocalizedText.getUserText("4002000");
        DialogUtils.showErrorWithMessage(context, userMessage, null);
    }

    /**
     * This and hideOverlayOnCancel both hide the overlay whichever button was pressed; okPressed
     * is ignored.
     */
    private static void hideOverlay(FullScreenOverlay overlay, boolean okPressed) {
        overlay.hide();
    }

    private static void hideOverlayOnCancel(FullScreenOverlay overlay, boolean okPressed) {
        overlay.hide();
    }

    private static void openGeoblockedUrl(Activity context, FullScreenOverlay overlay, boolean okPressed) {
        if (okPressed) {
            // The URL comes from the service registry's control metadata and opens in the in-app
            // WebviewActivity.
            String geoblockedUrl = ServiceLocator.serviceRegistry.getControlMetadata().getGeoblockedUrl();
            WebviewActivity.startUrl(context, geoblockedUrl);
        }
    }

    public static String getRestrictionMessage(PlayerStream userRights) {
        // Time shift maps to forward, instant restart to rewind, and playback capabilities to
        // recording.
        boolean fwdAllowed = userRights.hasTimeShift();
        boolean rwdAllowed = userRights.hasInstantRestart();
        boolean recAllowed = userRights.hasPlaybackCapabilities();
        return buildRestrictionMessage(fwdAllowed, rwdAllowed, recAllowed);
    }

    /**
     * The combined cases are tested before the single ones, so each of the eight flag combinations
     * gets one message. For example, fwd=true, rwd=false, rec=false gives player_msg_no_ir_rec,
     * and fwd=false with the other two true gives player_msg_no_ts. All three allowed gives an
     * empty string.
     */
    public static String buildRestrictionMessage(boolean fwdAllowed, boolean rwdAllowed, boolean recAllowed) {
        if (!fwdAllowed && !rwdAllowed && !recAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ts_ir_rec);
        } else if (!fwdAllowed && !rwdAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ts_ir);
        } else if (!fwdAllowed && !recAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ts_rec);
        } else if (fwdAllowed && !rwdAllowed && !recAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ir_rec);
        } else if (!fwdAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ts);
        } else if (!rwdAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ir);
        } else if (!recAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_rec);
        } else {
            return "";
        }
    }

    /**
     * Same pattern for seeking: both blocked, forward only, rewind only, or an empty string when
     * both are allowed.
     */
    public static String getSeekRestrictionMessage(boolean fwdAllowed, boolean rwdAllowed) {
        if (!fwdAllowed && !rwdAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ffw_rrw);
        } else if (!fwdAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_ffw);
        } else if (!rwdAllowed) {
            return LocalizedText.getResourceText(StringResources.player_msg_no_rw);
        } else {
            return "";
        }
    }
}
