/*
 * Shows a bottom sheet that asks for the parental-control PIN. Callers set a message, closability
 * and immersive UI fluently, often taking the message from a content rating. They then call
 * checkPin, which shows the sheet and reports pass or fail to a PlayerCallback. Configuration must
 * come before checkPin, because showOverlay reads the fields only when it builds the sheet. A
 * fixed sheet id lets dismiss hide only this overlay.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import app.callback.PlayerCallback;
import app.core.ServiceLocator;
import app.resources.FontIds;
import app.resources.StringResources;
import app.text.FontSpan;

import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.util.ServiceTools;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.LayoutStatus;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.RecordingWrapper;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.EpisodeTitleFormatter;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import java.util.ArrayList;
import java.util.List;

import parentalcontrol.PinEntryModule;

public class PinOverlay {

    private boolean closable = true;
    /**
     * Tags the sheet so that dismiss leaves other bottom sheets showing.
     */
    private static final int sheetId = 79221;
    private boolean systemUiEnabled;
    private CharSequence message;
    private Activity activity;
    
    public PinOverlay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static, so it works without an overlay instance. It hides the activity's current sheet only
     * if that sheet carries this overlay's id.
     */
    public static void dismiss(Activity activity) {
        BottomSheet sheet = BottomSheet.getInstance(activity);
        if(sheet != null && sheet.getSheetId() == sheetId) {
            sheet.hide();
        }
    }

    /**
     * Joins two localized parts with a space: the title part in the medium font, then the age part
     * in the regular font. The age part embeds the formatted rating text. Negative ratings are
     * clamped, so -1 is shown as rating 0.
     */
    private CharSequence buildRatingMessage(String title, int rating) {
        final String strRating = LocalizedText.getFormattedResource(StringResources.details_meta_rating, KeyValue.ofSingle("rating", "" + Math.max(rating, 0)));
        final SpannableStringBuilder content = new SpannableStringBuilder();

        content.append(LocalizedText.getFormattedResource(
            StringResources.parental_control_overlay_content_age_rating_locked_part1,
            KeyValue.ofSingle("contentTitle", title.toString())
            ),
            new FontSpan(AppUtils.loadFont(activity, FontIds.teleneo_medium)),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        content.append(" ");
        content.append(LocalizedText.getFormattedResource(
            StringResources.parental_control_overlay_content_age_rating_locked_part2,
            KeyValue.ofSingle("age", strRating)),
            new FontSpan(AppUtils.loadFont(activity, FontIds.teleneo_regular)),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return content;
    }

    /**
     * When the sheet starts animating out, a snackbar tagged pin, compared without case, is closed
     * with it; other snackbars stay.
     */
    private void onSheetStatusChanged(BottomSheet s, LayoutStatus layoutStatus) {
        if (layoutStatus == LayoutStatus.ANIMATING_OUT) {
            Snackbar snackbar = Snackbar.getInstance(activity);
            if (snackbar != null && "pin".equalsIgnoreCase(snackbar.getSnackbarTag())) {
                snackbar.close();
            }
        }
    }

    /**
     * Builds a sheet holding one PIN entry module with the current message and closable flag.
     * Without system UI, -1 is passed in place of the immersive flags. Every show is tracked as an
     * analytics event.
     */
    private void showOverlay(PinEntryModule.Listener callback) {
        List modules = new ArrayList<>();
        modules.add(new PinEntryModule(callback, message, closable));

        BottomSheet.Builder sheetBuilder = new BottomSheet.Builder(activity)
            .modules(modules)
            .id(sheetId)
            .layoutStatusChangeListener(this::onSheetStatusChanged)
            .systemUiVisibility(systemUiEnabled ? AppUtils.getImmersiveUiFlags() : -1);

        sheetBuilder.show();

        ServiceLocator.analyticsService.trackEvent(EventHit.OPEN_PIN_OVERLAY);
    }

    public PinOverlay withSystemUi() {
        systemUiEnabled = true;
        return this;
    }

    /**
     * A logged-out user fails at once with a null destination and sees no sheet. A correct PIN
     * closes the sheet and calls pass, while a wrong one leaves it open and reports nothing here.
     * Closing always calls fail with the destination, after closing the sheet unless the
     * destination is one of the three listed codes.
     */
    public void checkPin(final Context context, final PlayerCallback callback) {
        if(!ServiceLocator.authManager.isLoggedIn() ) {
            callback.fail(null);
            return;
        }

        showOverlay(new PinEntryModule.Listener() {
            @Override
            public void onPinVerified(boolean success) {
                if (!success) {
                    return;
                }
                BottomSheet.tryToClose(activity);
                callback.pass();
            }

            @Override
            public void onClose(String destination) {
                if(!ServiceTools.equalsAny(destination,
                        new String[]{"3000005", "3000004", "3000006"})) {
                    BottomSheet.tryToClose(activity);
                }
                callback.fail(destination);
            }
        });
    }

    public PinOverlay setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public PinOverlay setClosable(boolean closableFlag) {
        this.closable = closableFlag;
        return this;
    }

    /**
     * Picks the rating source by the stream's source type: VOD asset details, a play bill, or a
     * recording's PVR content. A null stream or any other type leaves the overlay unchanged.
     */
    public PinOverlay applyRating(PlayerStream ps){
        PinOverlay overlay = this;
        if (ps != null) {
            final Object psSource = ps.getSource();
            if(psSource instanceof VodasAssetDetailsContent) {
                final VodasAssetDetailsContent details = (VodasAssetDetailsContent) psSource;
                return applyVodasRating(details);
            } else if (psSource instanceof HuaweiPlayBill) {
                final HuaweiPlayBill huaweiPlayBill = (HuaweiPlayBill) psSource;
                return applyBillRating(huaweiPlayBill);
            } else if(psSource instanceof RecordingWrapper) {
                return applyPvrRating(((RecordingWrapper) psSource).huaweiPvrContent);
            }
        }
        return overlay;
    }

    public PinOverlay applyBillRating(HuaweiPlayBill playBill) {
        return setRatingText(EpisodeTitleFormatter.fromPlayBill(playBill), playBill.getRatingIdInt());
    }

    public PinOverlay applyPvrRating(HuaweiPvrContent pvrContent) {
        return setRatingText(EpisodeTitleFormatter.fromPvrContent(pvrContent, false), pvrContent.getParentalRating());
    }

    /**
     * An empty or null title keeps the current message; otherwise the rating message replaces it.
     */
    public PinOverlay setRatingText(String title, int rating) {
        if(TextUtils.isEmpty(title)) {
            return this;
        }
        return setMessage(buildRatingMessage(title, rating));
    }

    public PinOverlay applyVodasRating(VodasAssetDetailsContent details) {
        return setRatingText(EpisodeTitleFormatter.fromAssetDetails(details), details.getParentalLevel());
    }

}
