/*
 * Shows one episode as an expandable row in a details list, and on expansion fills its children
 * with meta info, an optional description, partner-app buttons, purchase or play buttons and a
 * product-suggestions button bar. The constructor adds the static children and a SuggestionLoader.
 * That loader fetches the detail page and the suggestions in the background. It then reports back
 * through onDetailsAvailable and either onSuggestionsLoaded or onSuggestionsError, which swap the
 * loader for the real buttons. Download state lives in a VodDownloadButtonDelegate that shares the
 * current content and suggestions with this module. A progress dialog plus two cancellable tasks
 * (the page request and the playback check) are shared state, and cancel() stops both.
 */
package de.meldalio.entertaintv.smartphone.modules.modules.details;

import app.core.ServiceLocator;
import app.core3.Callback;
import app.detail.modules.ModuleProvider;
import app.details.ProgressDialogFragment;
import app.modules.SpacerModule;
import app.modules.TitleModule;
import app.player.PlaybackResolver;
import app.resources.ColorIds;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.ui.holder.DeviceHolder;

import time.Clock;
import viewholders.EpisodeViewHolder;
import logging.Logger;
import app.download.Downloadable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import de.meldalio.entertaintv.downloadmanager.Download;
import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.VodasService;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonAction;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonComingSoonAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetails;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.util.ButtonActionUtil;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.components.download.DownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.components.download.VodDownloadButtonDelegate;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.ModuleLoader;
import de.meldalio.entertaintv.smartphone.service.model.ati.VodDetailHitParameters;
import de.meldalio.entertaintv.smartphone.utils.AgeRatingOverride;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.ImageUrlBuilder;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import hu.sydator.commons.widgets.modular.ModuleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ui.expandable.ExpandableModule;

/**
 * Acts as its own download callback, cancellable task and Downloadable, so the download delegate
 * and the download manager can talk back to it.
 */
public class EpisodeDetailsModule extends ExpandableModule<EpisodeViewHolder> implements DownloadButtonDelegate.DownloadCallback, hu.sydator.commons.threading.Cancellable, Downloadable, ModuleProvider {

    /**
     * Log tag used when the availability date cannot be parsed.
     */
    public static final String TAG = "de.meldalio.entertaintv.smartphone.modules.modules.details.D";

    private final Activity activity;
    /**
     * Anchor for the buttons added later: the description module when there is a description,
     * otherwise the meta info module.
     */
    private final hu.sydator.commons.widgets.modular.Module<?> listModule;
    /**
     * Placeholder child that runs the background fetch; it is removed once suggestions arrive or
     * fail.
     */
    private final SuggestionLoader suggestionsModule;
    private final VodDownloadButtonDelegate downloadDelegate;

    private String title = "";
    private boolean detailsLoaded;
    private boolean inMyMovies;
    /**
     * Starts as the content passed in and is replaced by the fuller detail page content once
     * onDetailsAvailable runs.
     */
    private VodasAssetDetailsContent content;
    private List<VodasProductSuggestion> productSuggestions;
    /**
     * Either the detail page request from onActionClick or a task handed over by the download
     * delegate through onApiCall; cancel() stops it.
     */
    private hu.sydator.commons.threading.Cancellable apiCall;
    /**
     * The shown progress dialog, or null when none is open; showLoading and cancelTask keep this
     * in step with the screen.
     */
    private ProgressDialogFragment progressTask;
    private PlaybackResolver availabilityTask;

    public EpisodeDetailsModule(Activity activity, VodasAssetDetailsContent content, boolean inMyMovies, List<VodasProductSuggestion> productSuggestions) {
        super(false);
        // A caller that already knows the asset is in My Movies skips the bookmark lookup;
        // otherwise the bookmark service decides by content id.
        if (!inMyMovies) {
            inMyMovies = ServiceLocator.vodasService.bookmark().isPartOfMyMoviesIds(content.getContentInformation().getId());
        }

        this.setTag("EPISODE");
        this.content = content;
        this.activity = activity;
        this.inMyMovies = inMyMovies;
        this.productSuggestions = productSuggestions;

        // The three lambdas route the loader's results back into this module's handlers.
        this.suggestionsModule = (EpisodeDetailsModule.SuggestionLoader) new EpisodeDetailsModule.SuggestionLoader(content,
                suggestions -> onSuggestionsLoaded(suggestions),
                detailPage->onDetailsAvailable(detailPage),
                exception -> onSuggestionsError(exception)
                ).setTag("EPISODE");
        // The meta info module always comes first among the children.
        hu.sydator.commons.widgets.modular.Module<?> metaInfoModule = new MetaInfoModule(content, productSuggestions).setBackgroundColor(AppUtils.getBackgroundColor()).setShortDate(true).setTag("EPISODE");
        hu.sydator.commons.widgets.modular.Module<?> descriptionModule = null;
        hu.sydator.commons.widgets.modular.Module<?> lastModule;
        // With no description text, no description or spacer module is made and the meta info
        // module becomes the anchor.
        if (TextUtils.isEmpty(content.getContentInformation().getDescription())) {
            lastModule = metaInfoModule;
        } else {
            descriptionModule = new TitleModule(content.getContentInformation().getDescription()).setLayoutId(LayoutIds.detail_info_content).setTag("EPISODE");
            lastModule = descriptionModule;
        }

        // Child order is: meta info, then a spacer and the description if present, then the
        // suggestion loader.
        addChild(metaInfoModule);
        if (descriptionModule != null) {
            addChild(new SpacerModule(DimenResources.details_episode_description_margin_top).setBackgroundColor(AppUtils.getBackgroundColor()).setTag("EPISODE"));
            addChild(descriptionModule);
        }

        addChild(suggestionsModule);

        listModule = lastModule;
        // The delegate is built last, after content and suggestions are set, and starts with the
        // suggestions given to the constructor.
        downloadDelegate = new VodDownloadButtonDelegate(content, this, true);
        downloadDelegate.setProductSuggestions(productSuggestions);
    }

    /**
     * Adds the suggestion button bar as the last child; the final flag tells it whether the
     * content has any broadcasts.
     */
    private void addProductSuggestions(List<VodasProductSuggestion> productSuggestions, boolean playAllowed) {
        addChild(
                new AssetDetailsButtonsModule(
                        activity,
                        content,
                        productSuggestions,
                        false,
                        playAllowed,
                        !AppUtils.isEmptyCollection(content.getContentInformation().getBroadcasts())
                ).setBackgroundColor(AppUtils.getBackgroundColor()).setTag("EPISODE")
        );
    }

    /**
     * Gives each partner with a non-empty launch URL a button and a spacer. If at least one was
     * made, it puts a top-margin spacer first and inserts the whole group through addChildren at
     * listModule. Partners without a URL are skipped, and the result is true only when a button
     * was added.
     */
    private boolean addPartnerButtons() {
        boolean isPartnerAdded = false;
        if (!AppUtils.isEmptyCollection(content.getPartnerInformation())) {
            List<hu.sydator.commons.widgets.modular.Module<?>> modules = new ArrayList<>();
            for (VodasPartnerInformation partner : content.getPartnerInformation()) {
                if (!TextUtils.isEmpty(partner.getLaunchUrl())) {
                    modules.add(new PartnerAppModule(partner).setBackgroundColor(AppUtils.getBackgroundColor()).setTag("EPISODE"));
                    modules.add(new SpacerModule(DimenResources.details_big_button_spacing).setBackgroundColor(AppUtils.getBackgroundColor()).setTag("EPISODE"));
                    isPartnerAdded = true;
                }
            }
            if (!modules.isEmpty()) {
                modules.add(0, new SpacerModule(DimenResources.details_episode_partner_button_margin_top).setBackgroundColor(AppUtils.getBackgroundColor()).setTag("EPISODE"));
                addChildren(listModule, modules);
            }
        }
        return isPartnerAdded;
    }

    /**
     * The first download tap fetches the detail page behind a progress dialog, and the click goes
     * to the delegate only after that page has loaded. Once details are loaded, later taps go
     * straight to the delegate.
     */
    private void onActionClick() {
        if (!detailsLoaded) {
            showLoading(activity);
            apiCall = ServiceLocator.vodasService.async().getPage(content.getContentInformation().getDetailPageHref(),
                    page -> onDetailPageLoaded(page),
                    exception -> onDetailPageError(exception));
        } else {
            downloadDelegate.onClick(activity);
        }
    }

    /**
     * Shows the progress dialog and starts a playback check. Its result is handled in
     * onAvailabilityResult, and the task is kept so cancel() can stop it.
     */
    private void checkAvailability() {
        showLoading(activity);
        availabilityTask = new PlaybackResolver(activity, content, (result) -> onAvailabilityResult(result));
        availabilityTask.start();
    }

    /**
     * Nulling the field lets the next showLoading open a new dialog.
     */
    private void cancelTask() {
        if (progressTask != null) {
            progressTask.dismissProgress();
            progressTask = null;
        }
    }

    /**
     * True only when the availability date parses and is strictly before the current clock time. A
     * missing or unparsable date is logged and counts as not available, so download tracking stays
     * off.
     */
    private boolean isAvailableNow() {
        Date availableSince = null;
        try {
            availableSince = AppUtils.parseIsoDate(content.getContentInformation().getAvailableSince());
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        return availableSince != null && availableSince.getTime() < Clock.getInstance().currentTimeMillis();
    }

    /**
     * A page that is not a VodasAssetDetails counts as a failure and shows the generic error text.
     * On success the dialog closes, the details are stored, and then the pending download click is
     * replayed.
     */
    private void onDetailPageLoaded(VodasPage object) {
        if (object instanceof VodasAssetDetails) {
            cancelTask();
            onDetailsAvailable((VodasAssetDetails) object);
            downloadDelegate.onClick(activity);
        } else {
            onError(LocalizedText.getUserText("1000000"));
        }
    }

    private void onDetailPageError(ServiceException e) {
        onError(LocalizedText.getUserText("1000000"));
    }

    /**
     * Dismisses the dialog first. A geo-blocked result gets its own message, any other non-OK
     * status a general one, and OK shows nothing.
     */
    private void onAvailabilityResult(PlaybackResolver.Result result) {
        cancelTask();
        if ( PlaybackResolver.Status.DRM_GEO_BLOCKED.equals(result.getStatus())) {
            Snackbar.error(activity, LocalizedText.getUserText("4001001"));
        } else if (result.getStatus() != PlaybackResolver.Status.OK) {
            Snackbar.error(activity, LocalizedText.getUserText("4005000"));
        }
    }

    private void onCheckClick(View v) {
        checkAvailability();
    }

    /**
     * The open event is tracked only when collapsed going to expanded and the content has
     * multi-asset information. The arrow is refreshed after the toggle so it matches the new
     * state.
     */
    private void onExpandClick(EpisodeViewHolder vh, View v) {
        if (!expanded && content.getMultiAssetInformation() != null) {
            trackOpenEvent();
        }
        setExpanded(!expanded);
        updateTitleAndArrow(vh);
    }

    private void onDownloadClick(View v) {
        onActionClick();
    }

    private void onDialogCancel(DialogInterface dialog) {
        cancel();
    }

    /**
     * Can be called from the suggestion loader or from onDetailPageLoaded. It marks details as
     * loaded so later download taps skip the page fetch. It also gives the delegate the same fresh
     * content object, and tracks an open event if the row is already expanded.
     */
    private void onDetailsAvailable(VodasAssetDetails assetDetails) {
        detailsLoaded = true;
        content = assetDetails.getContent();
        downloadDelegate.setContent(assetDetails.getContent());

        if (expanded) {
            trackOpenEvent();
        }
    }

    /**
     * On failure the row still gets partner buttons and a suggestion button bar, with no
     * suggestions and play not allowed.
     */
    private void onSuggestionsError(ServiceException exception) {
        removeChild(suggestionsModule);
        Logger.logError(exception);
        addPartnerButtons();
        addProductSuggestions(null, false);
    }

    /**
     * Partner buttons take precedence: when any are added, no purchase actions are computed and
     * playAllowed stays false. Otherwise each action becomes a PurchaseButtonModule with a spacer,
     * inserted at listModule.
     */
    private void onSuggestionsLoaded(List<VodasProductSuggestion> productSuggestions) {
        this.productSuggestions = productSuggestions;
        downloadDelegate.setProductSuggestions(productSuggestions);
        // Remove suggestion loading module
        removeChild(suggestionsModule);

        boolean isPartnerAdded = addPartnerButtons();

        List<VodasDetailButtonAction> actions = null;
        if (!isPartnerAdded) {
            actions = ButtonActionUtil.getButtonsForMovieOrEpisode(
                    productSuggestions,
                    content,
                    ServiceLocator.vodasService.bookmark().getMyMoviesIds(),
                    ServiceLocator.vodasService.bookmark().getInstantUsagePartners()
            );
        }
        boolean playAllowed = false;
        if (!isPartnerAdded && !AppUtils.isEmptyCollection(actions)) {
            boolean notify = false;
            for (VodasDetailButtonAction action : actions) {
                PurchaseButtonModule module;
                // A PLAY action means the user owns the asset. The row is marked as in My Movies,
                // and notify records whether that changed, so the row can be rebound and show its
                // download button.
                if (action.getType() == VodasDetailButtonAction.Type.PLAY) {
                    notify = !inMyMovies;
                    inMyMovies = true;
                    playAllowed = true;
                }
                // Coming-soon actions also pass their offer type to the button module.
                if (action instanceof VodasDetailButtonComingSoonAction) {
                    VodasDetailButtonComingSoonAction comingSoonAction = (VodasDetailButtonComingSoonAction) action;
                    module = new PurchaseButtonModule(activity, action, comingSoonAction.getOfferType());
                } else {
                    module = new PurchaseButtonModule(activity, action);
                }
                module.withBackgroundColor(AppUtils.getBackgroundColor()).setTag("EPISODE");
                addChildAfter(listModule, module);
                addChildAfter(listModule, new SpacerModule(DimenResources.details_big_button_spacing).setBackgroundColor(AppUtils.getBackgroundColor()).setTag("EPISODE"));
            }

            // A PLAY action only allows playback when the session is active, the asset is in My
            // Movies and the availability date has passed.
            if (playAllowed) {
                if (!ServiceLocator.sessionManager.isSessionActive() || !inMyMovies || !isAvailableNow()) {
                    playAllowed = false;
                }
            }

            // Rebinds this row through its adapter so isTrackingDownload sees the new inMyMovies
            // value; this is skipped when the module is not attached.
            if (notify && getAttachedAdapter() != null) {
                getAttachedAdapter().notifyItemChanged(getAttachedAdapter().indexOfModule(this));
            }
        }
        addProductSuggestions(productSuggestions, playAllowed);
    }

    private void trackOpenEvent() {
        ServiceLocator.analyticsService.ati().handleEvent(EventHit.OPEN_VOD_DETAIL, new VodDetailHitParameters(content));
    }

    /**
     * Opens a dialog only if none is showing, so repeated calls reuse the open one. Cancelling the
     * dialog cancels both background tasks.
     */
    private void showLoading(Activity activity) {
        if (progressTask == null || progressTask.isDismissed()) {
            cancelTask();
            progressTask = new ProgressDialogFragment().showProgress(activity);
            progressTask.setCancelListener(dialog -> onDialogCancel(dialog));
        }
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder vh) {
        super.onBindViewHolder(vh);
        VodasContentInformation ci = content.getContentInformation();
        boolean isLoggedIn = ServiceLocator.authManager.isLoggedIn();

        vh.checkButton.setOnClickListener(v -> onCheckClick(v));
        vh.expandView.setOnClickListener(v -> onExpandClick(vh, v));

        // The title is rebuilt on every bind. For example, ordinal 3 and title "Pilot" give "3.
        // Pilot", but music, sport and TV archive content, or an ordinal of 0 or less, keep the
        // plain title.
        title = ci.getTitle();
        int ao = ci.getAssetOrdinal();
        if (!content.isMusicOrSport() && !content.isTvArchive() && ao > 0) {
            title = ao + ". " + title;
        }

        // Bookmark progress is treated as a percentage (max 100); 0 hides the bar, and the bar
        // tint comes from AgeRatingOverride with the darker accent colour as default.
        int progress = ci.getBookmarkProgressRounded(ServiceLocator.vodasService.bookmark().getBookmark(ci.getId()));
        if (progress == 0) {
            vh.progressBar.setVisibility(View.GONE);
        } else {
            vh.progressBar.setMax(100);
            vh.progressBar.setProgress(progress);
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.progressBar.setProgressTintList(
                    ColorStateList.valueOf(
                            AgeRatingOverride.getInstance().getValueOrDefault(vh.getContext().getColor(ColorIds.accentDarker))));
        }

        // Download and check buttons appear only for My Movies content that is already available;
        // the check button also needs a logged-in user.
        if (isTrackingDownload()) {
            vh.downloadButton.setVisibility(View.VISIBLE);
            vh.downloadButton.setOnClickListener(v -> onDownloadClick(v));

            downloadDelegate.setActionButtonView(vh.downloadButton);
            downloadDelegate.onBind();
            vh.checkButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        } else {
            vh.downloadButton.setVisibility(View.GONE);
            vh.checkButton.setVisibility(View.GONE);
        }

        // For sport content, updateTitleAndArrow then replaces this text with the title plus the
        // formatted availability date.
        vh.titleView.setText(title);
        updateTitleAndArrow(vh);
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ModuleView rootView) {
        return new EpisodeViewHolder(rootView);
    }

    @Override
    public void onViewAttachedToWindow(EpisodeViewHolder vh) {
        super.onViewAttachedToWindow(vh);
        if(downloadDelegate != null) {
            downloadDelegate.setActionButtonView(vh.downloadButton);
        }
    }

    @Override
    public void onViewDetachedFromWindow(EpisodeViewHolder vh) {
        super.onViewDetachedFromWindow(vh);
        if(downloadDelegate != null) {
            downloadDelegate.onViewDetached();
        }
    }

    @Override
    public void onViewMeasured(EpisodeViewHolder vh) {
        // The image loads only after measuring, because its URL is built from the image view; 0 is
        // passed as the placeholder.
        ImageLoader.load(ImageUrlBuilder.buildViewImageUrl(content.getContentImageUrl(), vh.imageView)).setPlaceholder(0).into(vh.imageView);
    }

    /**
     * Sport titles become "title date", for example "Final" plus its formatted availability. The
     * arrow icon and its accessibility text follow the current expanded state.
     */
    public void updateTitleAndArrow(EpisodeViewHolder vh) {
        if (content.isSport()) {
            String titleDate = AppUtils.formatAvailability(content.getContentInformation().getAvailableSince());
            String mergedTitle = String.format("%s %s", title, titleDate);
            vh.titleView.setText(mergedTitle);
        }
        if (expanded) {
            vh.arrowView.setImageResource(DrawableIds.ic_expansion_arrow_up);
            vh.arrowView.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_up_arrow));
        } else {
            vh.arrowView.setImageResource(DrawableIds.ic_expansion_arrow_down);
            vh.arrowView.setContentDescription(LocalizedText.getContentDescription(StringResources.cd_down_arrow));
        }
    }

    @Override
    public boolean isTrackingDownload() {
        // Same condition that controls the download and check buttons in onBindViewHolder.
        return inMyMovies && isAvailableNow();
    }

    @Override
    public void cancel() {
        AppUtils.cancelTask(apiCall);
        AppUtils.cancelTask(availabilityTask);
    }

    /**
     * Download ids are per user and per asset. The content id and user id strings are joined and
     * hashed, for example "A1" and "u7" hash "A1u7", so two users never share a tracked id unless
     * the hashes collide.
     */
    @Override
    public int getDownloadId() {
        return (content.getContentInformation().getId() + ServiceLocator.authManager.getUserId()).hashCode();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setDownload(Download download) {
        downloadDelegate.setDownload(download);
    }

    @Override
    public String getTrackingKey() {
        return content.getContentInformation().getId();
    }

    @Override
    public void onApiCall(hu.sydator.commons.threading.Cancellable task) {
        this.apiCall = task;
    }

    @Override
    public void onError(String message) {
        // Closes this module's progress dialog before showing the message.
        cancelTask();
        Snackbar.message(activity, message);
    }

    @Override
    public void onHideProgress() {
        AppUtils.hideProgress(activity);
    }

    @Override
    public void onShowProgress() {
        AppUtils.showProgress(activity);
    }

    /**
     * Loads the suggestions in the background and notifies a callback when it's done.
     */
    static class SuggestionLoader extends ModuleLoader {
        private final VodasAssetDetailsContent content;
        private final Callback<List<VodasProductSuggestion>> suggestionsCallback;
        private final Callback<VodasAssetDetails> detailsCallback;
        private final Callback<ServiceException> errorCallback;

        public SuggestionLoader(VodasAssetDetailsContent content,
                                Callback<List<VodasProductSuggestion>> suggestionsCallback,
                                Callback<VodasAssetDetails> detailsCallback,
                                Callback<ServiceException> errorCallback) {
            this.content = content;
            this.suggestionsCallback = suggestionsCallback;
            this.detailsCallback = detailsCallback;
            this.errorCallback = errorCallback;
            this.layoutResId = LayoutIds.module_loading_suggestion;
        }

        @Override
        public hu.sydator.commons.threading.Cancellable fetch(DeviceHolder deviceHolder) {
            deviceHolder.rootView.setBackgroundColor(AppUtils.getBackgroundColor());
            return new hu.sydator.commons.threading.CallbackTask<List<VodasProductSuggestion>, ServiceException>(suggestionsCallback, errorCallback) {
                @Override
                public List<VodasProductSuggestion> call(Void... voids) throws ServiceException {
                    VodasService vodasService = ServiceLocator.vodasService;

                    VodasPage page = vodasService.getPage(content.getContentInformation().getDetailPageHref());
                    if (page instanceof VodasAssetDetails) {
                        detailsCallback.accept((VodasAssetDetails) page);
                        return vodasService.getAllProductSuggestions(((VodasAssetDetails) page).getContent());
                    }
                    // page structure is not what is expected, so just finish loading.
                    return null;
                }
            }.executeAndReturn();
        }
    }
}
