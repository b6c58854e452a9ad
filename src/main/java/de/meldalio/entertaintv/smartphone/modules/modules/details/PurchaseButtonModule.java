/*
 * Drives the single action button on a content detail screen: onBindViewHolder picks a play,
 * purchase, subscription or partner presentation from the action's type, offer, representation and
 * optional productType, and each bind method sets icon, label, alpha, tint and click listener.
 * Purchase taps run through showOfferOptions, which tracks the click, checks login and session,
 * and opens a bottom sheet of per-quality offers whose buttons lead to purchaseOffer and a
 * possible PIN check before the purchase starts. Play taps start a PlaybackResolver and report
 * failures in a snackbar. The purchase request and resolver are kept in fields so cancel() can
 * stop both.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.core.ServiceLocator;

import app.player.PinOverlay;
import app.player.PlaybackResolver;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHit;
import de.meldalio.entertaintv.services.model.analytics.ati.ButtonClickHitType;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonAction;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonComingSoonAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasOffer;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.model.vodas.bookmark.LocalPlayerBookmarkItem;
import de.meldalio.entertaintv.services.util.ButtonActionUtil;
import de.meldalio.entertaintv.services.util.QualityComparator;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.ati.VodClickHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.DeviceInfo2;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;
import de.meldalio.entertaintv.smartphone.utils.NoOpCallback;
import de.meldalio.entertaintv.smartphone.utils.ParentalControl;
import de.meldalio.entertaintv.smartphone.utils.Settings;

import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.widgets.modular.Module;
import hu.sydator.commons.widgets.modular.ModuleView;

import holders.DetailViewHolder;

import time.Clock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.modules.ButtonModule;
import app.modules.SheetMessageModule;
import app.modules.SpacerModule;
import app.modules.TitleModule;

public class PurchaseButtonModule extends Module<DetailViewHolder> implements Cancellable {

    protected VodasDetailButtonAction action;
    protected VodasAssetDetailsContent content;
    protected VodasRepresentation representation;
    protected VodasProductSuggestion suggestion;
    protected VodasOffer offer;
    protected VodasDetailButtonAction.Type type;
    protected Activity activity;
    /**
     * Set only by purchaseWithParentalCheck, so cancel() can stop a purchase that is still
     * running.
     */
    protected Cancellable purchaseRequest;
    /**
     * Transparent unless withBackgroundColor is called; applied to the container on every bind.
     */
    protected int backgroundColor = Color.TRANSPARENT;
    /**
     * Set only by the three-argument constructor; when non-empty, onBindViewHolder ignores the
     * action type and binds either the subscription or the partner button.
     */
    protected String productType;
    /**
     * Holds the resolver made by the latest play tap, so cancel() can stop it.
     */
    protected PlaybackResolver purchaseDialog;

    public PurchaseButtonModule(Activity activity, VodasDetailButtonAction action) {
        this.action = action;
        this.content = action.getContent();
        this.suggestion = action.getSuggestion();
        this.representation = action.getRepresentation();
        this.offer = action.getOffer();
        this.type = action.getType();

        this.activity = activity;
    }

    /**
     * Takes only content and type from the action, so suggestion, representation and offer stay
     * null and binding is driven by productType.
     */
    public PurchaseButtonModule(Activity activity, VodasDetailButtonAction action, String productType) {
        this.action = action;
        this.content = action.getContent();
        this.type = action.getType();

        this.activity = activity;
        this.productType = productType;
    }

    private void purchaseOffer(@NonNull VodasOffer offer) {
        // When the device is not ready the open sheet is closed first, and the no-browser sheet is
        // posted 300 ms later on the current thread's looper so it opens after the close has
        // begun.
        if (DeviceInfo2.isDeviceReady()) {
            purchaseWithParentalCheck(offer);
        } else {
            BottomSheet.tryToClose(activity);
            new Handler().postDelayed(this::launchApp, 300);
        }
    }

    /**
     * Wired only by bindOfferButton for a valid offer; opens the quality and price sheet instead
     * of buying at once.
     */
    private void onPurchaseClicked(View v) {
        showOfferOptions();
    }

    private void onSvodClicked(View v) {
        showSvodAlert();
    }

    private void launchApp() {
        DialogUtils.showNoBrowserSheet(activity);
    }

    /**
     * Click handler of each per-quality button in the offer sheet; the offer is the one captured
     * for that button's index.
     */
    private void onOfferClicked(@NonNull VodasOffer offer, View view) {
        purchaseOffer(offer);
    }

    private void onCancelClicked(View view) {
        BottomSheet.tryToClose(activity);
    }

    private void onSvodCancelClicked(View view) {
        BottomSheet.tryToClose(activity);
    }

    /**
     * Opens package management before closing the sheet that holds the book button.
     */
    private void onBookSvodClicked(View view) {
        openPackageManagement();
        BottomSheet.tryToClose(activity);
    }

    /**
     * Despite its name, only reads the stored bookmark and sends the watch analytics event: a
     * rounded progress above zero counts as resuming, zero or less as a fresh start.
     */
    private void updateBookmarkProgress() {
        LocalPlayerBookmarkItem bookmark = ServiceLocator.vodasService.bookmark().getBookmark(content.getContentInformation().getId());

        boolean resuming = content.getContentInformation().getBookmarkProgressRounded(bookmark) > 0;

        trackWatchButtonClick(resuming);
    }

    private void purchaseWithParentalCheck(@NonNull VodasOffer offer) {
        // The PIN overlay is shown only when the setting asks for a purchase PIN and comfort mode
        // is off; in every other case the purchase starts straight away.
        if (Settings.isPurchasePinRequired() && !ParentalControl.getInstance().isComfortModeActive()) {
            new PinOverlay(activity)
                    .setMessage(LocalizedText.getResourceText(StringResources.parental_control_overlay_function_blocked))
                    .checkPin(activity, new NoOpCallback() {
                        // Runs only after a correct PIN; closes the offer sheet and keeps the
                        // returned request for cancel().
                        @Override
                        public void pass() {
                            BottomSheet.tryToClose(activity);

                            purchaseRequest = ServiceLocator.notificationService.startPurchase(activity, offer);
                        }
                    });
        } else {
            BottomSheet.tryToClose(activity);
            purchaseRequest = ServiceLocator.notificationService.startPurchase(activity, offer);
        }
    }

    /**
     * Uses the override's value when it has one, otherwise the accentDarker colour from resources;
     * used by every button tint in this class.
     */
    protected int getAccentColor() {
        return AgeRatingOverride.getInstance().getValueOrDefault(activity.getColor(ColorIds.accentDarker));
    }

    protected ColorStateList getAccentColorStateList() {
        return ColorStateList.valueOf(getAccentColor());
    }

    protected void showOfferOptions() {
        // Users who are not logged in go to the deep-link handling instead, and no click is
        // tracked for them.
        if (ServiceLocator.authManager.isLoggedIn()) {
            // An offer whose product type is PPC, in any letter case, counts as a rental; a null
            // offer counts as a purchase.
            boolean isRent = offer != null && "PPC".equalsIgnoreCase(offer.getProductType());
            // Tracked before the session check, so the click is counted even when only the alert
            // follows.
            trackPurchaseClick(isRent);

            if (!ServiceLocator.sessionManager.isSessionActive()) {
                showTvodAlert(isRent);
            } else {
                // Needs both a suggestion and an offer; if either is null a logged-in tap with an
                // active session does nothing.
                if (suggestion != null && offer != null) {
                    List<String> labels = new ArrayList<>();
                    List<VodasOffer> offers = new ArrayList<>();

                    List<VodasRepresentation> representations = suggestion.getRepresentations();
                    // Sorts the list returned by the suggestion in place, so the sheet's buttons
                    // follow QualityComparator order.
                    Collections.sort(representations, new QualityComparator());

                    for (VodasRepresentation representation : representations) {
                        // Looks for the cheapest offer of this representation with the same
                        // product type as the bound offer; representations with no match are
                        // skipped, so they get no button.
                        VodasOffer vodasOffer = ButtonActionUtil.findLowestPrice(representation, offer.getProductType());

                        if (vodasOffer != null) {
                            // labels and offers are filled together, so index i of one always
                            // belongs to index i of the other, which showOfferSheet relies on.
                            labels.add(LocalizedText.getFormattedResource(StringResources.details_dialog_offer_button_title, new KeyValue.Builder()
                                    .add("quality", representation.getQuality())
                                    .add("price", vodasOffer.getPrice().toPlainString())
                                    .build()));
                            offers.add(vodasOffer);
                        }
                    }

                    showOfferSheet(labels, offers, isRent);
                }
            }
        } else {
            AppUtils.handleSplashDeepLink(activity);
        }
    }

    protected void dismissLoading() {
        AppUtils.hideProgress(this.activity);
    }

    public boolean isCartType() {
        return this.type == VodasDetailButtonAction.Type.CART;
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder) {
        // Applied before any branch, so the colour is set even when no button presentation
        // matches.
        holder.container.setBackgroundColor(backgroundColor);

        if (suggestion != null) {
            holder.partnerText.setText(LocalizedText.getFormattedResource(StringResources.detail_from_partner, KeyValue.ofSingle("partnerName", suggestion.getPartnerInformation().getName())));
        } else {
            holder.partnerText.setText(null);
        }

        // The tint is cleared first so a recycled holder does not keep a previous accent; each
        // bind method sets it again except the enabled subscription case.
        holder.actionButton.setBackgroundTintList(null);

        // An empty or null productType means the button comes from the action's own type, offer
        // and representation.
        if (TextUtils.isEmpty(productType)) {
            // For PLAY, bindPlayButton wins; otherwise the offer button is bound only when there
            // is an offer and the representation is not a subscription one, e.g. a CART action
            // with a non-subscription representation and an offer gets the cart button.
            if (this.type == VodasDetailButtonAction.Type.PLAY) {
                bindPlayButton(holder);
            } else if (offer != null && !(representation != null && representation.isSvod())) {
                bindOfferButton(holder, offer);
            }

            // Runs after the PLAY/offer branch, which skips the offer for an SVOD representation,
            // so an SVOD representation always gets the SVOD button.
            if (this.type != VodasDetailButtonAction.Type.PLAY && representation != null && representation.isSvod()) {
                bindSvodButton(holder);
            }
        } else {
            // With productType "SVOD" the subscription button is bound; any other non-empty value,
            // such as "PPC" or "DST", gets the disabled partner button.
            if ("SVOD".equals(productType)) {
                bindSvodButton(holder);
            } else {
                bindPartnerButton(holder);
            }
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ModuleView view) {
        return new DetailViewHolder(view);
    }

    protected void openPackageManagement() {
        NavigationHelper.open(activity, NavigationAction.SETTINGS_PACKAGE_MANAGEMENT.getActionName(), "");
    }

    /**
     * The partner name is empty when there is no suggestion; the hit is marked RENT or BUY from
     * isRent.
     */
    protected void trackPurchaseClick(boolean isRent) {
        String partner = suggestion == null ? "" : suggestion.getPartnerInformation().getName();

        ServiceLocator.analyticsService.ati().handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT, new VodClickHitParameters(content,
                isRent ? ButtonClickHit.RENT : ButtonClickHit.BUY,
                ButtonClickHitType.ACTION,
                partner));
    }

    protected void trackWatchButtonClick(boolean isResuming) {

        ServiceLocator.analyticsService.ati().handleEvent(EventHit.DETAIL_BUTTON_CLICK_EVENT,
                new VodClickHitParameters(content, isResuming ? ButtonClickHit.CONTINUE_WATCHING : ButtonClickHit.WATCH_NOW, ButtonClickHitType.ACTION));
    }

    /**
     * Returns this so it can be chained after a constructor.
     */
    public PurchaseButtonModule withBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    protected void showOfferSheet(List<String> labels, List<VodasOffer> offers, boolean isRent) {

        // Without a suggestion the sheet gets an empty title; otherwise a rent or buy title with
        // the partner name.
        final String title = suggestion != null ?
                LocalizedText.getFormattedResource(isRent ? StringResources.details_dialog_offer_rent_title : StringResources.details_dialog_offer_buy_title,
                        KeyValue.ofSingle("partnerName", suggestion.getPartnerInformation().getName()))
                : "";

        final List<Module<?>> modules = new ArrayList<>();

        // labels and offers have the same length, as built by showOfferOptions.
        final int size = labels.size();

        boolean hasUHD = false;

        for (int index = 0; index < size; index++) {
            final VodasOffer vodasOffer = offers.get(index);

            // Only the first button is marked as first in its group, so the buttons form one
            // group.
            modules.add(new ButtonModule(labels.get(index), view -> onOfferClicked(vodasOffer, view))
                    .setTintColor(getAccentColor())
                    .setFirstInGroup(index == 0));

            // The UHD hint is decided from the label text itself, which holds the representation's
            // quality; one matching label is enough, e.g. labels for HD and UHD add the hint once.
            if (labels.get(index).contains("UHD")) {
                hasUHD = true;
            }

        }

        // The hint comes after all offer buttons, and the spacer is always last.
        if (hasUHD) {
            TitleModule titleModule = new TitleModule(StringResources.detail_purchase_uhd_message);
            titleModule.setLayoutId(LayoutIds.module_simple_text);
            modules.add(titleModule);
        }

        modules.add(new SpacerModule(DimenResources.buttons_group_top_margin));

        new BottomSheet.Builder(activity).modules(modules).title(title).showClose(true).show();
    }

    protected void showLoading() {
        AppUtils.showProgress(this.activity);
    }

    protected void showTvodAlert(boolean isRent) {
        // The alert has only a cancel button: the second label and listener are null.
        int messageResource = isRent ? StringResources.alert_rent_TVOD_message : StringResources.alert_buy_TVOD_message;

        final SheetMessageModule message = new SheetMessageModule(
                LocalizedText.getSubscriberFormattedResource(messageResource),
                LocalizedText.getResourceText(StringResources.common_cancel),
                null,
                this::onCancelClicked,
                null);

        new BottomSheet.Builder(activity)
                .title(LocalizedText.getResourceText(isRent ? StringResources.alert_rent_TVOD_title : StringResources.alert_buy_TVOD_title))
                .modules(Collections.singletonList(message))
                .show();
    }

    protected void showSvodAlert() {
        // The book button is shown only with an active session; without one its label is null
        // while the listener is still passed.
        final boolean canBook = ServiceLocator.sessionManager.isSessionActive();

        final SheetMessageModule message = new SheetMessageModule(LocalizedText.getSubscriberFormattedResource(StringResources.alert_SVOD_message),
                LocalizedText.getResourceText(StringResources.common_cancel),
                canBook ? LocalizedText.getResourceText(StringResources.details_button_book_product) : null,
                this::onSvodCancelClicked,
                this::onBookSvodClicked).setTintColor(getAccentColor());

        new BottomSheet.Builder(activity)
                .modules(Collections.singletonList(message))
                .title(LocalizedText.getResourceText(StringResources.alert_SVOD_title))
                .showClose(true)
                .show();
    }

    @Override
    public void cancel() {
        AppUtils.cancelTask(purchaseRequest);
        AppUtils.cancelTask(purchaseDialog);
    }

    /**
     * A valid offer makes an enabled button that opens the offer sheet; an invalid one makes a
     * dimmed button with no listener and an availability label.
     */
    protected void bindOfferButton(DetailViewHolder holder, VodasOffer offer) {
        holder.actionButton.setBackgroundResource(DrawableIds.detail_button_accent);
        holder.actionButton.setBackgroundTintList(getAccentColorStateList());

        holder.actionIcon.setImageResource(DrawableIds.ic_cart);

        String label = null;

        if (offer.isValid()) {

            holder.actionButton.setAlpha(1.0f);
            holder.actionButton.setOnClickListener(this::onPurchaseClicked);

            // DST gives a buy label, DST_SEASON_PASS a season label and PPC a rent label, each
            // with the offer's plain price; any other type leaves label null, so the text is
            // cleared.
            if ("DST".equalsIgnoreCase(offer.getProductType())) {
                label = LocalizedText.getFormattedResource(StringResources.details_button_buy_from, KeyValue.ofSingle("price", offer.getPrice().toPlainString()));
            } else if ("DST_SEASON_PASS".equalsIgnoreCase(offer.getProductType())) {
                label = LocalizedText.getFormattedResource(StringResources.details_button_buy_season, KeyValue.ofSingle("price", offer.getPrice().toPlainString()));
            } else if ("PPC".equalsIgnoreCase(offer.getProductType())) {
                label = LocalizedText.getFormattedResource(StringResources.details_button_rent_from, KeyValue.ofSingle("price", offer.getPrice().toPlainString()));
            }

        } else {
            // Dimmed to 0.4 and made unclickable because the offer is not valid.
            holder.actionButton.setAlpha(0.4f);
            holder.actionButton.setOnClickListener(null);

            Date validFrom = offer.getValidFrom();

            if (validFrom != null) {
                // The limit is now plus 60 days, i.e. now plus 5,184,000,000 ms.
                Date limit = new Date(Clock.getInstance().now() + TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS));

                // An offer starting more than 60 days out shows a calendar icon and a "soon"
                // label; one starting within 60 days keeps the cart icon and shows its start date.
                if (validFrom.after(limit)) {
                    holder.actionIcon.setImageResource(DrawableIds.ic_calendar);

                    if ("DST".equalsIgnoreCase(offer.getProductType())) {
                        label = LocalizedText.getResourceText(StringResources.details_button_buy_soon);
                    } else if ("PPC".equalsIgnoreCase(offer.getProductType())) {
                        label = LocalizedText.getResourceText(StringResources.details_button_rent_soon);
                    }
                } else {
                    // Formats day and month as two digits each with a trailing dot and no year.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.", Locale.GERMAN);

                    // Only DST and PPC get a date label here; other product types, including
                    // DST_SEASON_PASS, leave label null.
                    if ("DST".equalsIgnoreCase(offer.getProductType())) {
                        label = LocalizedText.getFormattedResource(StringResources.details_button_buy_from_date, KeyValue.ofSingle("date", dateFormatter.format(validFrom)));
                    } else if ("PPC".equalsIgnoreCase(offer.getProductType())) {
                        label = LocalizedText.getFormattedResource(StringResources.details_button_rent_from_date, KeyValue.ofSingle("date", dateFormatter.format(validFrom)));
                    }
                }
            } else {
                // An invalid offer with no start date is treated like one that is far away.
                holder.actionIcon.setImageResource(DrawableIds.ic_calendar);
                if ("DST".equalsIgnoreCase(offer.getProductType())) {
                    label = LocalizedText.getResourceText(StringResources.details_button_buy_soon);
                } else if ("PPC".equalsIgnoreCase(offer.getProductType())) {
                    label = LocalizedText.getResourceText(StringResources.details_button_rent_soon);
                }
            }
        }

        holder.actionLabel.setText(label);
    }

    /**
     * The partner button is always dimmed and unclickable; only its icon, label and partner text
     * vary.
     */
    protected void bindPartnerButton(DetailViewHolder holder) {
        holder.actionButton.setBackgroundResource(DrawableIds.detail_button_accent);
        holder.actionButton.setBackgroundTintList(getAccentColorStateList());
        holder.actionIcon.setImageResource(DrawableIds.ic_cart);
        holder.actionButton.setAlpha(0.4f);
        holder.actionButton.setOnClickListener(null);

        VodasPartnerInformation partnerInformation;

        // A coming-soon action carries its own partner data; otherwise the first entry of the
        // content's partner list is used, so that list must not be empty.
        if (this.action instanceof VodasDetailButtonComingSoonAction) {
            partnerInformation = ((VodasDetailButtonComingSoonAction) this.action).getPartnerInformation();
        } else {
            partnerInformation = content.getPartnerInformation().get(0);
        }

        String label = null;

        // Stays empty unless a start date exists, and is written to partnerText at the end,
        // replacing the text onBindViewHolder set.
        String partnerText = "";

        Date validFrom = partnerInformation.getValidFrom();

        if (validFrom != null) {
            Date limit = new Date(Clock.getInstance().now() + TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS));
            partnerText = LocalizedText.getFormattedResource(StringResources.detail_from_partner, KeyValue.ofSingle("partnerName", partnerInformation.getName()));

            // More than 60 days out, the label is the buy-soon text unless productType is PPC,
            // which switches it to rent-soon.
            if (validFrom.after(limit)) {
                holder.actionIcon.setImageResource(DrawableIds.ic_calendar);
                label = LocalizedText.getResourceText(StringResources.details_button_buy_soon);
                if ("DST".equalsIgnoreCase(productType)) {
                    label = LocalizedText.getResourceText(StringResources.details_button_buy_soon);
                } else if ("PPC".equalsIgnoreCase(productType)) {
                    label = LocalizedText.getResourceText(StringResources.details_button_rent_soon);
                }
            } else {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.", Locale.GERMAN);

                // Within 60 days the label is the buy date text by default, switched to the rent
                // date text only for PPC.
                label = LocalizedText.getFormattedResource(StringResources.details_button_buy_from_date, KeyValue.ofSingle("date", dateFormatter.format(validFrom)));

                if ("DST".equalsIgnoreCase(productType)) {
                    label = LocalizedText.getFormattedResource(StringResources.details_button_buy_from_date, KeyValue.ofSingle("date", dateFormatter.format(validFrom)));
                } else if ("PPC".equalsIgnoreCase(productType)) {
                    label = LocalizedText.getFormattedResource(StringResources.details_button_rent_from_date, KeyValue.ofSingle("date", dateFormatter.format(validFrom)));
                }
            }
        } else {
            // With no start date but a partner name, the label itself names the partner and no
            // calendar icon is set.
            if (!TextUtils.isEmpty(partnerInformation.getName())) {
                label = LocalizedText.getFormattedResource(StringResources.detail_from_partner, KeyValue.ofSingle("partnerName", partnerInformation.getName()));
            } else {
                holder.actionIcon.setImageResource(DrawableIds.ic_calendar);
                if ("DST".equalsIgnoreCase(productType)) {
                    label = LocalizedText.getResourceText(StringResources.details_button_buy_soon);
                } else if ("PPC".equalsIgnoreCase(productType)) {
                    label = LocalizedText.getResourceText(StringResources.details_button_rent_soon);
                }
            }
        }

        holder.actionLabel.setText(label);
        holder.partnerText.setText(partnerText);
    }

    protected void bindPlayButton(DetailViewHolder holder) {
        // Reads the first partner entry, so the content's partner list must not be empty.
        VodasPartnerInformation partnerInformation = content.getPartnerInformation().get(0);

        Date validFrom = partnerInformation.getValidFrom();

        // Any start date after now makes the play button dimmed and unclickable with an
        // available-from date; there is no 60-day split here, unlike the purchase and subscription
        // buttons.
        if (validFrom != null && validFrom.after(new Date(Clock.getInstance().now()))) {
            // Coming soon

            holder.actionIcon.setImageResource(DrawableIds.ic_calendar);

            holder.actionButton.setAlpha(0.4f);
            holder.actionButton.setOnClickListener(null);

            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
            holder.actionLabel.setText(LocalizedText.getFormattedResource(StringResources.details_button_available_from_date, KeyValue.ofSingle("date", dateFormatter.format(validFrom))));
        } else {

            holder.actionIcon.setImageResource(DrawableIds.ic_player_play);
            holder.actionButton.setAlpha(1.0f);

            LocalPlayerBookmarkItem bookmark = ServiceLocator.vodasService.bookmark().getBookmark(content.getContentInformation().getId());

            // A rounded bookmark progress above zero selects the continue label, zero or less the
            // watch label, the same rule updateBookmarkProgress uses when tracking.
            if (content.getContentInformation().getBookmarkProgressRounded(bookmark) > 0) {
                holder.actionLabel.setText(LocalizedText.getResourceText(StringResources.details_continue_watching));
            } else {
                holder.actionLabel.setText(LocalizedText.getResourceText(StringResources.details_watch_now));
            }

            // The shared playClickListener field is used, so every bind of this module attaches
            // the same listener instance.
            holder.actionButton.setOnClickListener(playClickListener);
        }

        // Set after both branches, so a disabled or enabled play button always gets the accent
        // background and tint.
        holder.actionButton.setBackgroundResource(DrawableIds.detail_button_accent);
        holder.actionButton.setBackgroundTintList(getAccentColorStateList());
    }

    protected void bindSvodButton(DetailViewHolder holder) {
        VodasPartnerInformation partnerInformation;

        if (this.action instanceof VodasDetailButtonComingSoonAction) {
            partnerInformation = ((VodasDetailButtonComingSoonAction) this.action).getPartnerInformation();
        } else {
            partnerInformation = content.getPartnerInformation().get(0);
        }

        Date validFrom = partnerInformation.getValidFrom();

        // No start date means an open-ended "available soon" state: dimmed, unclickable, accent
        // background; the icon is left as the holder had it.
        if (validFrom == null) {
            holder.actionLabel.setText(LocalizedText.getResourceText(StringResources.details_button_available_soon));

            holder.actionButton.setOnClickListener(null);
            holder.actionButton.setAlpha(0.4f);

            holder.actionButton.setBackgroundResource(DrawableIds.detail_button_accent);
            holder.actionButton.setBackgroundTintList(getAccentColorStateList());
            return;
        }

        // A start date in the future disables the button; the label depends on whether the date
        // lies after the start of the day 60 days from now.
        if (validFrom.after(new Date(Clock.getInstance().now()))) {

            Date limit = new Date(Clock.getInstance().now() + TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS));

            // Compares against AppUtils.startOfDay(limit) rather than the exact limit used by the
            // purchase and partner buttons.
            if (validFrom.after(AppUtils.startOfDay(limit))) {
                holder.actionLabel.setText(LocalizedText.getResourceText(StringResources.details_button_available_soon));
            } else {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.", Locale.GERMAN);
                holder.actionLabel.setText(LocalizedText.getFormattedResource(StringResources.details_button_available_from_date, KeyValue.ofSingle("date", dateFormatter.format(validFrom))));
            }

            holder.actionIcon.setImageResource(DrawableIds.ic_calendar);
            holder.actionButton.setOnClickListener(null);
            holder.actionButton.setAlpha(0.4f);

            holder.actionButton.setBackgroundResource(DrawableIds.detail_button_accent);
            holder.actionButton.setBackgroundTintList(getAccentColorStateList());

        } else {
            // A start date at or before now enables the button with the white-opacity background
            // and no tint, since onBindViewHolder cleared it; a tap opens the subscription alert.
            holder.actionButton.setAlpha(1.0f);
            holder.actionButton.setBackgroundResource(DrawableIds.detail_button_white_opacity);
            holder.actionLabel.setText(LocalizedText.getResourceText(StringResources.details_button_expand_Magenta_TV));
            holder.actionButton.setOnClickListener(this::onSvodClicked);
        }
    }

    /**
     * Created with each module instance and reused for every bind; its methods read and set the
     * enclosing module's fields.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics are sent before the loading indicator and resolver start, so the click is
            // counted even if resolution fails.
            updateBookmarkProgress();

            showLoading();
            // The resolver is stored in purchaseDialog so cancel() can stop it; its result comes
            // back through handlePlaybackResult.
            purchaseDialog = new PlaybackResolver(activity, content, this::handlePlaybackResult);

            // The partner name is passed only when the suggestion and its partner data both exist.
            if (suggestion != null && suggestion.getPartnerInformation() != null) {
                purchaseDialog.setPartnerName(suggestion.getPartnerInformation().getName());
            }

            purchaseDialog.start();
        }

        private void handlePlaybackResult(@NonNull PlaybackResolver.Result result) {
            // The loading indicator is hidden for every status before any error is shown.
            dismissLoading();

            // A geo-blocked result gets its own user text, any other non-OK status a general one;
            // OK adds nothing here.
            if (result.getStatus() == PlaybackResolver.Status.DRM_GEO_BLOCKED) {
                Snackbar.error(activity, LocalizedText.getUserText("4001001"));
            } else if (result.getStatus() != PlaybackResolver.Status.OK) {
                Snackbar.error(activity, LocalizedText.getUserText("4005000"));
            }
        }
    };
}
