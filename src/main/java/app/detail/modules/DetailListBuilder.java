/*
 * Turns a VodAssetWrapper into the ordered list of UI modules for a video detail screen, and
 * updates an already filled ModuleAdapter in place when the data changes. buildDetailModules lays
 * out the header (poster, logo, title, meta, rating) and the button bar. On phones and in portrait
 * it then adds the season selector, episodes, description, cast and related content; buildModules
 * builds only that lower part. Tags on the modules let refreshModules find, remove and reinsert
 * whole groups later. buildButtonBar writes data.canPlay, which every EpisodesLoader built
 * afterwards reads, so the button bar must be built before the episode loaders.
 */
package app.detail.modules;

import app.core.ServiceLocator;

import app.modules.BitmapModule;
import app.modules.BitmapModule.BlurredImageLoader;
import app.modules.BlurPositionTag;
import app.modules.LinkTextModule;
import app.modules.ModuleGridLayoutManager;
import app.modules.SeasonSelectorModule;
import app.modules.SpacerModule;
import app.modules.TitleModule;
import app.modules.TitleWithActionModule;
import app.modules.TitlePositionModule;

import app.player.VideoQuality;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;

import module.adapter.ModuleAdapter;

import app.core3.SessionApplication;

import app.lanes.PlainCarouselModule;

import ui.details.TextPairModule;

import app.text.TextBuilder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.meldalio.entertaintv.services.definition.BookmarkService;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonAction;
import de.meldalio.entertaintv.services.model.vodas.VodasDetailButtonComingSoonAction;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasCastAndCrew;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFeature;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasFormatInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasMultiAssetInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasPartnerInformation;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasProductSuggestion;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasRepresentation;
import de.meldalio.entertaintv.services.util.ButtonActionUtil;
import de.meldalio.entertaintv.smartphone.activities.MainActivity;
import de.meldalio.entertaintv.smartphone.activities.WebviewActivity;
import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.DetailBlurController;
import de.meldalio.entertaintv.smartphone.model.VodAssetWrapper;
import de.meldalio.entertaintv.smartphone.modules.modules.details.PlayButtonAction;
import de.meldalio.entertaintv.smartphone.modules.modules.details.DetailsEmptyModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.AssetDetailsButtonsModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.AssetDetailsPosterModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.DescriptionTitleModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.CastAndCrewModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.EpisodeDetailsModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.MetaInfoModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.PartnerAppModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.PurchaseButtonModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.RatingModule;
import de.meldalio.entertaintv.smartphone.modules.modules.details.SeasonTabsModule;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.EpisodesLoader;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.RelatedLoader;
import de.meldalio.entertaintv.smartphone.modules.modules.loaders.SeasonLoader;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DrmCapabilityHelper;

import app.details.AssetDetailsFragment;

import hu.sydator.commons.widgets.modular.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Stateless helper with static methods only; the sole class-level value besides the tag strings is
 * the UHD flag below.
 */
public class DetailListBuilder {
    /**
     * Tags mark module groups so refreshModules can locate, remove or anchor them by tag; info
     * rows and the long description share TAG_DETAIL_INFO, so they are removed together.
     */
    private static final String TAG_DETAIL_INFO = "tag_detail_info";
    private static final String TAG_CAST_CREW = "tag_cast_crew";
    private static final String TAG_BEFORE_SUGGESTION = "tag_before_suggestion";
    private static final String TAG_PRODUCT_SUGGESTION = "tag_product_suggestion";
    private static final String TAG_BUTTON_BAR = "tag_button_bar";
    private static final String TAG_EPISODE = "tag_episode";
    private static final String TAG_TEMP_EPISODE = "tag_temp_episode";
    private static final String TAG_TEMP_CAST_CREW = "tag_temp_cast_crew";
    private static final String TAG_SEASON_TAB = "tag_season_tab";
    private static final String TAG_DETAIL_DESCRIPTION = "tag_detail_description";
    private static final String TAG_DETAIL_DESCRIPTION_TEXT = "tag_detail_description_text";
    private static final String TAG_DELETE_ITEM = "tag_delete_item";
    /**
     * Local broadcast action sent when the delete overlay's link closes the sheet.
     */
    private static final String ACTION_DELETION_POSSIBILITY = "broadcast.content.deletion.possibility";

    /**
     * Read once, when the class is initialised, from the control metadata; a later change to that
     * setting is not seen until the process restarts. It drops UHD rows from the data-size list.
     */
    private static final boolean hideUhd = ServiceLocator.serviceRegistry.getControlMetadata().shouldHideUHDResolution();

    /**
     * Appends one "title:" / value row and returns whether it did; callers OR these results to
     * decide if the asterisk footnote is needed. Empty values and the literal text "null" in any
     * letter case count as missing, so nothing is added and false is returned.
     */
    public static boolean addInfoRow(List<Module> modules, int titleRes, String value,
            boolean appendAsterisk) {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            return false;
        }

        // When appendAsterisk is set, the star goes before the colon, giving a label of the form
        // resource text + "*" + ":".
        final String unlocalizedTitle = LocalizedText.getResourceText(titleRes);
        final String title = appendAsterisk ? unlocalizedTitle + "*" : unlocalizedTitle;
        modules.add(new TextPairModule(title + ":", value).setTag(TAG_DETAIL_INFO));
        return true;
    }

    /**
     * Joins a list into a single info row. Each element is converted with + "", so a null element
     * becomes the text "null". TextBuilder.addOptionalText decides how the separator after each
     * element is handled. An empty or null list returns false without touching addInfoRow.
     */
    public static boolean addJoinedInfoRow(List<Module> modules, int titleRes,
            List<?> valuesCollection, String separator, boolean appendAsterisk) {
        if (AppUtils.isEmptyCollection(valuesCollection)) {
            return false;
        }

        TextBuilder builder = new TextBuilder();

        Iterator<?> iterator = valuesCollection.iterator();
        while (iterator.hasNext()) {
            builder.addText(iterator.next() + "");
            builder.addOptionalText(separator);
        }

        return addInfoRow(modules, titleRes, builder.toString(), appendAsterisk);
    }

    /**
     * Adds a data-size row for movies only, using only the first partner's features. Each DASH
     * representation yields an entry of the form "prefix + formatted size (quality)". The
     * representations are picked according to whether HEVC playback is supported.
     */
    private static void addDataSizeRows(List<Module> modules, VodasAssetDetailsContent details) {
        List<VodasPartnerInformation> partnerInformations = details.getPartnerInformation();

        // Non-movies, a missing partner list or a first partner without features produce no row at
        // all.
        if (!details.isMovie() || AppUtils.isEmptyCollection(partnerInformations)
                || AppUtils.isEmptyCollection(partnerInformations.get(0).getFeatures())) {
            return;
        }

        List<String> dataSizeRows = new ArrayList<>();

        for (VodasFeature feature : partnerInformations.get(0).getFeatures()) {
            String dataSizePrefix = LocalizedText.getResourceText(StringResources.details_section_data_size_circa);

            for (VodasRepresentation representation : feature.getDashRepresentations(DrmCapabilityHelper.isHevcPlaybackSupported(false))) {
                // The size string goes through parseLongOrZero before formatting, so the formatted
                // size shows whatever that helper returns for a non-numeric value.
                String fileSize = AppUtils.formatFileSize(AppUtils.parseLongOrZero(representation.getFileSize()));
                String dataSize = dataSizePrefix + fileSize + " (" + representation.getQuality() + ")";

                // Entries are skipped when UHD is hidden and the quality matches VideoQuality.UHD
                // by name in any case. Exact duplicates are also skipped: two features holding the
                // same size and quality add one entry, not two.
                if ((hideUhd && representation.getQuality().equalsIgnoreCase(VideoQuality.UHD.name())) || dataSizeRows.contains(dataSize)) {
                    continue;
                }

                dataSizeRows.add(dataSize);
            }
        }

        // If every entry was skipped, the list is empty and addJoinedInfoRow adds nothing.
        addJoinedInfoRow(modules, StringResources.details_section_data_size, dataSizeRows, ", ", false);
    }

    /**
     * Builds a carousel with one CastAndCrewModule per entry, tagged TAG_CAST_CREW. It returns
     * null for a null or empty list, which refreshModules checks for before using the result.
     */
    private static PlainCarouselModule buildCastAndCrew(VodasContentInformation contentInformation, Activity activity) {
        if (contentInformation.getCastAndCrew() == null || contentInformation.getCastAndCrew().isEmpty()) {
            return null;
        }

        List<Module> castAndCrewModules = new ArrayList<>();

        PlainCarouselModule castAndCrewCarouselModule = new PlainCarouselModule();
        castAndCrewCarouselModule.setTag(TAG_CAST_CREW);

        for (VodasCastAndCrew item : contentInformation.getCastAndCrew()) {
            castAndCrewModules.add(new CastAndCrewModule(item, activity));
        }
        castAndCrewCarouselModule.addModules(castAndCrewModules);

        return castAndCrewCarouselModule;
    }

    /**
     * When the asset opened was an episode and its season's details are loaded, the season details
     * are shown. Example: opening an episode with originalSeasonDetails set makes the poster, meta
     * and description come from the season; in every other case data.details is used.
     */
    private static VodasAssetDetailsContent pickDisplayedDetails(VodAssetWrapper data) {
        if (data.originalDetails != null && data.originalSeasonDetails != null && data.originalDetails.isEpisode()) {
            return data.originalSeasonDetails;
        }

        return data.details;
    }

    /**
     * Builds only the lower section: season selector and loader, episodes, description, cast and
     * crew, and related content. data.canPlay is read as it stands, because no button bar is built
     * here.
     */
    public static List<Module> buildModules(VodAssetWrapper data, AssetDetailsFragment.TabListener tabListener, boolean showPurchaseInformation, Activity activity, PositionCallback trackListener) {
        List<Module> modules = new ArrayList<>();

        VodasAssetDetailsContent details = data.details;
        VodasContentInformation contentInformation = details.getContentInformation();
        VodasMultiAssetInformation multiAssetInformation = details.getMultiAssetInformation();

        boolean seasonDisplayed = false;

        // A season selector appears for seasons and episodes, and for series whose first sub-asset
        // has type "season" in any case. This branch dereferences data.originalDetails, so it must
        // be set for these asset types.
        if (details.isSeason() || details.isEpisode() || (details.isSeries() && multiAssetInformation != null && !AppUtils.isEmptyCollection(multiAssetInformation.getSubAssetDetails()) && "season".equalsIgnoreCase(multiAssetInformation.getSubAssetDetails().get(0).getType()))) {
            seasonDisplayed = true;
            modules.add(new SeasonSelectorModule());

            // The series link comes from the original details first, falling back to the current
            // details when it is empty.
            String seriesHref = data.originalDetails.getMultiAssetInformation() != null ? data.originalDetails.getMultiAssetInformation().getSeriesHref() : null;
            if (TextUtils.isEmpty(seriesHref) && data.details.getMultiAssetInformation() != null) {
                seriesHref = data.details.getMultiAssetInformation().getSeriesHref();
            }

            // When series details are already held, they go to the four-argument SeasonLoader
            // constructor.
            if (data.seriesDetails != null) {
                modules.add(new SeasonLoader(data.originalDetails, seriesHref, tabListener, data.seriesDetails));
            } else {
                modules.add(new SeasonLoader(data.originalDetails, seriesHref, tabListener));
            }
        }

        // Every episode, season or series gets an episodes loader. Example: a series whose first
        // sub-asset is not of type "season" gets DetailsEmptyModule in place of the selector, then
        // the loader.
        if (details.isEpisode() || details.isSeason() || details.isSeries()) {
            if (!seasonDisplayed) {
                modules.add(new DetailsEmptyModule());
            }

            EpisodesLoader episodesLoader;
            // The season-aware constructor is used only when originalSeasonDetails is a season
            // with sub-assets; otherwise the loader gets just the original details. data.canPlay
            // is passed as it stands at this point.
            if (data.originalSeasonDetails != null && data.originalSeasonDetails.isSeason() && !AppUtils.isEmptyCollection(data.originalSeasonDetails.getMultiAssetInformation().getSubAssetDetails())) {
                episodesLoader = new EpisodesLoader(activity, data.originalDetails, 0, data.canPlay, data.originalSeasonDetails, data.suggestions);
            } else {
                episodesLoader = new EpisodesLoader(activity, data.originalDetails, 0, data.canPlay, data.suggestions);
            }

            if (trackListener != null) {
                episodesLoader.setListener(trackListener);
            }
            modules.add(episodesLoader);
        }

        // The description follows pickDisplayedDetails, but the cast section below reads
        // contentInformation from data.details, so for an episode with its season loaded, the two
        // can describe different assets.
        VodasAssetDetailsContent displayedDetails = pickDisplayedDetails(data);

        // The activity is cast to AppCompatActivity, so callers must pass one or a
        // ClassCastException follows.
        addDetailDescription(modules, displayedDetails, showPurchaseInformation, (AppCompatActivity) activity);

        // Detail Info: Cast & Crew
        if (contentInformation.getCastAndCrew() != null && !contentInformation.getCastAndCrew().isEmpty()) {
            // The cast section is a spacer, a header whose accessibility text is filled from the
            // title, and the carousel. It is added only when the list is non-empty, so
            // buildCastAndCrew cannot return null here.
            String castAndCrewTitle = LocalizedText.getResourceText(StringResources.details_cast_and_crew);

            modules.add(new SpacerModule(DimenResources.details_cast_and_crew_extra_padding).setBackgroundColor(AppUtils.getBackgroundColor()));
            modules.add(new TitleWithActionModule(castAndCrewTitle, "", null).
                    setBackgroundColor(AppUtils.getBackgroundColor()).
                    setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_detail_section_header, KeyValue.ofSingle("title", castAndCrewTitle))));
            modules.add(buildCastAndCrew(contentInformation, activity));
        }

        // The related-content loader is always the last module, built from data.details.
        RelatedLoader relatedModules = new RelatedLoader(data.details);
        modules.add(relatedModules);
        return modules;
    }

    /**
     * Builds the full detail screen. The header always comes first. The button bar follows the
     * TAG_BEFORE_SUGGESTION spacer, so refreshModules can put a rebuilt bar back in the same
     * place. Tablets in landscape get only a BlurPositionTag after the bar. All other layouts
     * continue with the same lower section as buildModules, but with the purchase-info flag fixed
     * to false.
     */
    public static List<Module> buildDetailModules(VodAssetWrapper data, AppCompatActivity activity, DetailBlurController blurController, AssetDetailsFragment.TabListener tabListener, PositionCallback trackListener) {
        List<Module> modules = new ArrayList<>();

        VodasAssetDetailsContent details = data.details;
        VodasContentInformation contentInformation = details.getContentInformation();
        VodasMultiAssetInformation multiAssetInformation = details.getMultiAssetInformation();
        VodasAssetDetailsContent displayedDetails = pickDisplayedDetails(data);
        List<VodasProductSuggestion> suggestions = data.suggestions;
        // The title comes from data.details, while the poster, logo and meta use the displayed
        // details; for an episode with its season loaded, these differ.
        String title = AppUtils.getTitleForDisplay(details);
        boolean seasonDisplayed = false;

        modules.add(new AssetDetailsPosterModule(displayedDetails));

        String logoUrl = displayedDetails.getLogoUrl();
        // A blurred logo loader is added only when there is a logo; DescriptionTitleModule is told
        // whether it is missing.
        if (!TextUtils.isEmpty(logoUrl)) {
            modules.add(new BlurredImageLoader(logoUrl, blurController));
        }

        modules.add(new TitlePositionModule());
        modules.add(new DescriptionTitleModule(title, TextUtils.isEmpty(logoUrl)));
        modules.add(new MetaInfoModule(displayedDetails, suggestions));

        // A rating row needs a major rating with a count above zero.
        if ((contentInformation.getMajorRating() != null) && (contentInformation.getMajorRating().getCount() > 0)) {
            modules.add(new RatingModule(details));
        }

        // This spacer is the anchor refreshModules uses to reinsert a rebuilt button bar.
        modules.add(new SpacerModule(DimenResources.detail_first_partner_margin_top).setTag(TAG_BEFORE_SUGGESTION));

        // Must run before the episode loaders below: buildButtonBar sets data.canPlay, and those
        // loaders are created with that value.
        modules.addAll(buildButtonBar(activity, data));
        if (AppUtils.isTablet() && !AppUtils.isPortrait(activity)) {
            modules.add(new BlurPositionTag());
        } else {
            if (details.isSeason() || details.isEpisode() || (details.isSeries() && multiAssetInformation != null && !AppUtils.isEmptyCollection(multiAssetInformation.getSubAssetDetails()) && "season".equalsIgnoreCase(multiAssetInformation.getSubAssetDetails().get(0).getType()))) {
                seasonDisplayed = true;
                // In the season case, the spacer and BlurPositionTag come before the season
                // selector; otherwise the BlurPositionTag directly follows the button bar.
                modules.add(new SpacerModule(DimenResources.detail_season_top_margin));
                modules.add(new BlurPositionTag());
                modules.add(new SeasonSelectorModule());

                String seriesHref = data.originalDetails.getMultiAssetInformation() != null ? data.originalDetails.getMultiAssetInformation().getSeriesHref() : null;
                if (TextUtils.isEmpty(seriesHref) && data.details.getMultiAssetInformation() != null) {
                    seriesHref = data.details.getMultiAssetInformation().getSeriesHref();
                }

                if (data.seriesDetails != null) {
                    modules.add(new SeasonLoader(data.originalDetails, seriesHref, tabListener, data.seriesDetails));
                } else {
                    modules.add(new SeasonLoader(data.originalDetails, seriesHref, tabListener));
                }
            } else {
                modules.add(new BlurPositionTag());
            }

            if (details.isEpisode() || details.isSeason() || details.isSeries()) {
                if (!seasonDisplayed) {
                    modules.add(new DetailsEmptyModule());
                }

                EpisodesLoader episodesLoader;
                if (data.originalSeasonDetails != null && data.originalSeasonDetails.isSeason() && !AppUtils.isEmptyCollection(data.originalSeasonDetails.getMultiAssetInformation().getSubAssetDetails())) {
                    episodesLoader = new EpisodesLoader(activity, data.originalDetails, 0, data.canPlay, data.originalSeasonDetails, suggestions);
                } else {
                    episodesLoader = new EpisodesLoader(activity, data.originalDetails, 0, data.canPlay, suggestions);
                }

                if (trackListener != null) {
                    episodesLoader.setListener(trackListener);
                }
                modules.add(episodesLoader);
            }

            addDetailDescription(modules, displayedDetails, false, activity);

            // Detail Info: Cast & Crew
            if (contentInformation.getCastAndCrew() != null && !contentInformation.getCastAndCrew().isEmpty()) {
                String castAndCrewTitle = LocalizedText.getResourceText(StringResources.details_cast_and_crew);
                // Unlike buildCastAndCrew, this carousel gets no tag, though it is built from the
                // same entries.
                modules.add(new SpacerModule(DimenResources.details_cast_and_crew_extra_padding).setBackgroundColor(AppUtils.getBackgroundColor()));
                modules.add(new TitleWithActionModule(castAndCrewTitle, "", null).setBackgroundColor(AppUtils.getBackgroundColor()).setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_detail_section_header, KeyValue.ofSingle("title", castAndCrewTitle))));

                List<Module> castAndCrewModules = new ArrayList<>();
                PlainCarouselModule castAndCrewCarouselModule = new PlainCarouselModule();
                for (VodasCastAndCrew item : contentInformation.getCastAndCrew()) {
                    castAndCrewModules.add(new CastAndCrewModule(item, activity));
                }
                castAndCrewCarouselModule.addModules(castAndCrewModules);
                modules.add(castAndCrewCarouselModule);
            }

            RelatedLoader relatedModules = new RelatedLoader(data.details);
            modules.add(relatedModules);
        }

        // The grid layout manager module is appended last in both the tablet-landscape and the
        // other layouts.
        modules.add(new ModuleGridLayoutManager(LayoutIds.module_background_spacer));

        return modules;
    }

    /**
     * Builds partner-app links, buy or play buttons, and the button bar for data.details. As a
     * side effect, it sets data.canPlay. Seasons use the series/season button rules, and movies
     * and episodes use the movie/episode rules. Any other type, such as a series, gets no actions
     * at all.
     */
    private static List<Module> buildButtonBar(Activity activity, VodAssetWrapper data) {
        final VodasAssetDetailsContent details = data.details;
        final List<VodasProductSuggestion> suggestions = data.suggestions;

        List<Module> modules = new ArrayList<>();

        final BookmarkService bookmarkService = ServiceLocator.vodasService.bookmark();
        final List<VodasDetailButtonAction> buttonActions;
        if (details.isSeason()) {
            buttonActions = ButtonActionUtil.getButtonsForSeriesOrSeason(suggestions, details, bookmarkService.getMyMoviesIds(), bookmarkService.getInstantUsagePartners());
        } else if (details.isMovie() || details.isEpisode()) {
            buttonActions = ButtonActionUtil.getButtonsForMovieOrEpisode(suggestions, details, bookmarkService.getMyMoviesIds(), bookmarkService.getInstantUsagePartners());
        } else {
            buttonActions = null;
        }

        // Each partner with a non-empty launch URL gets its own partner-app module, ahead of the
        // buttons.
        if (!AppUtils.isEmptyCollection(details.getPartnerInformation())) {
            for (VodasPartnerInformation item : details.getPartnerInformation()) {
                if (!TextUtils.isEmpty(item.getLaunchUrl())) {
                    modules.add(new PartnerAppModule(item).setTag(TAG_PRODUCT_SUGGESTION));
                }
            }
        }

        boolean playAddedToScreen = false;
        boolean anyButtonClickable = false;
        boolean isUserLoggedInAndActive = false;
        // With no actions, non-series show the vod_offers_not_in_germany_message info text and a
        // half spacer, both tagged so a refresh removes them. Series show nothing here.
        if (AppUtils.isEmptyCollection(buttonActions)) {
            if (!details.isSeries()) {
                modules.add(new TitleModule(StringResources.vod_offers_not_in_germany_message)
                        .setLayoutId(LayoutIds.module_info_text_with_icon)
                        .setTag(TAG_PRODUCT_SUGGESTION));

                modules.add(new SpacerModule(DimenResources.common_space_half)
                        .setTag(TAG_PRODUCT_SUGGESTION));
            }
        } else {
            // Only the actions returned by tryFilterOnlyPlayButtons get buttons. Seasons and
            // series get PlayButtonAction, everything else gets PurchaseButtonModule, and
            // coming-soon entries also pass their offer type.
            for (VodasDetailButtonAction entry : ButtonActionUtil.tryFilterOnlyPlayButtons(buttonActions)) {
                if (entry instanceof VodasDetailButtonComingSoonAction) {
                    VodasDetailButtonComingSoonAction comingSoon = (VodasDetailButtonComingSoonAction) entry;

                    if (details.isSeason() || details.isSeries()) {
                        modules.add(new PlayButtonAction(activity, entry, data, comingSoon.getOfferType()).setTag(TAG_PRODUCT_SUGGESTION));
                    } else {
                        modules.add(new PurchaseButtonModule(activity, entry, comingSoon.getOfferType()).setTag(TAG_PRODUCT_SUGGESTION));
                    }
                } else { // real entry
                    if (details.isSeason() || details.isSeries()) {
                        modules.add(new PlayButtonAction(activity, entry, data).setTag(TAG_PRODUCT_SUGGESTION));
                    } else {
                        modules.add(new PurchaseButtonModule(activity, entry).setTag(TAG_PRODUCT_SUGGESTION));
                    }
                    // Only a real entry of type PLAY marks playback as possible; coming-soon
                    // entries never do. Example: a movie whose filtered actions are one
                    // coming-soon entry and one PLAY entry gets two purchase buttons, and canPlay
                    // becomes true.
                    if (entry.getType() == VodasDetailButtonAction.Type.PLAY) {
                        playAddedToScreen = true;
                        anyButtonClickable = true;
                    }
                }
            }
            // The login state is queried only when a play button was added; otherwise it stays
            // false.
            if (playAddedToScreen) {
                isUserLoggedInAndActive = ServiceLocator.authManager.isLoggedIn();
            }
        }

        // This shared flag is what the episode loaders built later read, so its value depends on
        // the last button bar built.
        data.canPlay = anyButtonClickable;
        boolean playBtnRelatedComponentsVisible = anyButtonClickable;

        if (details.isSeason() || details.isSeries()) {
            // seasons and series never show the play related components in the button bar
            playBtnRelatedComponentsVisible = false;
        }

        // The bar also learns whether the content has any broadcasts. Its tag lets refreshModules
        // remove it along with the product modules.
        AssetDetailsButtonsModule assetDetailsButtonsModule = new AssetDetailsButtonsModule(activity, details, data.suggestions, playBtnRelatedComponentsVisible, isUserLoggedInAndActive, !AppUtils.isEmptyCollection(details.getContentInformation().getBroadcasts()));
        assetDetailsButtonsModule.setTag(TAG_BUTTON_BAR);
        modules.add(assetDetailsButtonsModule);
        return modules;
    }

    /**
     * Looks only at the first PurchaseButtonModule in the list and returns its isCartType result;
     * a list without one yields false.
     */
    public static boolean isPlayButtonShown(List<Module> modules) {
        for (Module module : modules) {
            if (module instanceof PurchaseButtonModule) {
                return ((PurchaseButtonModule) module).isCartType();
            }
        }

        return false;
    }

    /**
     * True as soon as one suggestion's partner ID is among the bookmark service's instant-usage
     * partners. A null or empty list, or suggestions without partner information, give false.
     */
    public static boolean hasInstantUsagePartner(List<VodasProductSuggestion> suggestions) {
        if (AppUtils.isEmptyCollection(suggestions)) {
            return false;
        }

        BookmarkService bookmarkService = ServiceLocator.vodasService.bookmark();
        for (VodasProductSuggestion suggestion : suggestions) {
            if (suggestion.getPartnerInformation() != null && bookmarkService.isInInstantUsagePartners(suggestion.getPartnerInformation().getPartnerId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The clicked span is not used; closing the sheet and its follow-up work are left to the
     * controller.
     */
    private static void hideDeleteSheet(DeleteSheetController deleteSheetController, AppCompatActivity activity, URLSpan span) {
        deleteSheetController.dismiss(activity);
    }

    /**
     * The controller exists before the sheet so the link callback can capture it. The sheet is
     * handed to it only after show() returns, and until then the controller's dismiss does
     * nothing.
     */
    private static void showDeleteOverlay(AppCompatActivity activity, View v) {
        final DeleteSheetController deleteSheetController = new DeleteSheetController();

        BottomSheet sheet = new BottomSheet.Builder(activity)
                .title(LocalizedText.getResourceText(StringResources.purchased_vod_delete_overlay_header))
                .modules(Collections.<Module<?>>singletonList(
                        new LinkTextModule(StringResources.purchased_vod_delete_overlay_description,
                                span -> hideDeleteSheet(deleteSheetController, activity, span))))
                .showClose(true)
                .show();

        deleteSheetController.setSheet(sheet);
    }

    /**
     * Opens the URL held in a localized string resource inside WebviewActivity.
     */
    private static void openPurchaseInfo(AppCompatActivity activity, View v) {
        WebviewActivity.startUrl(activity, LocalizedText.getResourceText(StringResources.details_section_vod_purchase_info_url));
    }

    /**
     * Updates a filled adapter for new data, for example after another season is chosen. First, a
     * single pass updates the modules that take details, the title and the logo, and remembers the
     * cast carousel and episode list. The button bar, cast carousel, episode loader and
     * description block are then rebuilt from data.details. A null or empty adapter is left
     * untouched.
     */
    public static void refreshModules(ModuleAdapter adapter, VodAssetWrapper data, int selectedSeasonIndex, DetailBlurController blurController, boolean showPurchaseInformation, Activity activity) {
        if (adapter == null || adapter.isEmpty()) {
            return;
        }

        VodasAssetDetailsContent details = data.details;
        VodasContentInformation contentInformation = null;

        if (details != null) {
            contentInformation = details.getContentInformation();
        }

        // Both hold the last matching module the loop sees, so with several carousels the last one
        // counts as cast and crew.
        Module castCrewModule = null;
        Module episodesModule = null;
        String title = AppUtils.getTitleForDisplay(details);

        for (int i = 0, max = adapter.getModuleCount(); i < max; i++) {
            Module module = adapter.getModule(i);

            if (module instanceof DetailsModuleBase) {
                ((DetailsModuleBase) module).setDetails(data.details);
            } else if (module instanceof DetailsModule) {
                ((DetailsModule) module).setDetails(details);
            } else if (module instanceof PlainCarouselModule) {
                castCrewModule = module;
            } else if (module instanceof EpisodeDetailsModule) {
                episodesModule = module;
            } else if (module instanceof DescriptionTitleModule) {
                ((DescriptionTitleModule) module).setTitle(title);
            } else if (module instanceof BitmapModule) {
                // A null details object gives a null logo URL; Objects.equals then compares null
                // labels correctly.
                String logoUrl = details == null ? null : details.getLogoUrl();
                // the logo changed: add a loader for the new one and drop the old module
                if (!Objects.equals(((BitmapModule) module).getLabel(), logoUrl)) {
                    // The old logo module is replaced by a new loader when there is a URL, and
                    // removed in any case. The loop index moves back by the number of modules that
                    // vanished, and max is reread. Example: one module gone moves i back by one,
                    // so after i++ the module that slid into this slot is still visited.
                    int countBefore = adapter.getModuleCount();
                    if (!TextUtils.isEmpty(logoUrl)) {
                        adapter.replaceModule(module, new BlurredImageLoader(details.getLogoUrl(), blurController));
                    }
                    adapter.removeModule(module);
                    i -= countBefore - adapter.getModuleCount();
                    max = adapter.getModuleCount();
                }
            }

            // Old episode modules are retagged as temporary so they can be removed as one group
            // once the new loader is in place.
            if (TAG_EPISODE.equals(module.getTag()) || "EPISODE".equals(module.getTag())) {
                module.setTag(TAG_TEMP_EPISODE);
            }
        }

        // The button bar is rebuilt only if the screen already shows one; lists from buildModules
        // have none, so they skip this. The old modules are removed before the new ones are
        // inserted at the TAG_BEFORE_SUGGESTION spacer, so none are duplicated. This also
        // refreshes data.canPlay before the episode loaders below are made.
        if (adapter.hasModuleWithTag(TAG_PRODUCT_SUGGESTION) || adapter.hasModuleWithTag(TAG_BUTTON_BAR)) {
            adapter.removeModulesByTag(TAG_PRODUCT_SUGGESTION);
            adapter.removeModulesByTag(TAG_BUTTON_BAR);
            adapter.insertModules(adapter.findModuleByTag(TAG_BEFORE_SUGGESTION), buildButtonBar(activity, data));
        }

        // The old carousel is tagged temporary before the new one goes in through moveModule, so
        // it can be removed by tag afterwards. When the new content has no cast, no carousel is
        // added, but the old one is still removed.
        if (castCrewModule != null && contentInformation != null) {
            castCrewModule.setTag(TAG_TEMP_CAST_CREW);
            PlainCarouselModule newCastCrewModule = buildCastAndCrew(contentInformation, activity);
            if (newCastCrewModule != null) {
                adapter.moveModule(castCrewModule, newCastCrewModule);
            }
            adapter.removeModulesByTag(TAG_TEMP_CAST_CREW);
        }

        EpisodesLoader episodesLoader = null;
        Module seasonTabModule = adapter.findModuleByTag(TAG_SEASON_TAB);

        // With a season tab module present, the chosen tab is marked, the temporary episodes are
        // removed and the tab module is swapped for a loader. Otherwise the loader goes in through
        // moveModule while the old episode module still exists, and the temporary episodes are
        // removed only after that.
        if (seasonTabModule instanceof SeasonTabsModule) {
            ((SeasonTabsModule) seasonTabModule).setSelectedTab(selectedSeasonIndex);
            episodesLoader = new EpisodesLoader(activity, data.details, 0, data.canPlay, data.suggestions);
            adapter.removeModulesByTag(TAG_TEMP_EPISODE);
            adapter.replaceModule(seasonTabModule, episodesLoader);
        } else if (episodesModule != null) {
            episodesLoader = new EpisodesLoader(activity, data.details, 0, data.canPlay, data.suggestions);
            adapter.moveModule(episodesModule, episodesLoader);
            adapter.removeModulesByTag(TAG_TEMP_EPISODE);
        }

        if (adapter.hasModuleWithTag(TAG_DETAIL_DESCRIPTION)) {
            List<Module> modules = new ArrayList<>();
            // The index is taken before the removals. Example: with the heading at index 10 and no
            // loader, the new block is anchored at whatever module sits at index 10 once the old
            // block is gone. The play-button check inside addDetailDescription scans only the new,
            // empty list here, so it is always false and only showPurchaseInformation can add the
            // purchase-info link.
            int descriptionIndex = adapter.indexOfModule(adapter.findModuleByTag(TAG_DETAIL_DESCRIPTION));
            // This builds from data.details, not pickDisplayedDetails, so an episode refresh shows
            // the episode's own details. The old heading, text, info rows and delete link are all
            // removed, and the new block goes in at the episodes loader, or where the old block
            // stood when there is no loader.
            addDetailDescription(modules, details, showPurchaseInformation, (AppCompatActivity) activity);
            adapter.removeModulesByTag(TAG_DETAIL_DESCRIPTION);
            adapter.removeModulesByTag(TAG_DETAIL_DESCRIPTION_TEXT);
            adapter.removeModulesByTag(TAG_DETAIL_INFO);
            adapter.removeModulesByTag(TAG_DELETE_ITEM);
            Module descriptionAnchor = episodesLoader != null || descriptionIndex >= adapter.getModuleCount() ? episodesLoader : adapter.getModule(descriptionIndex);
            adapter.insertModules(descriptionAnchor, modules);
        }
    }

    /**
     * Holds the delete sheet so the link callback, which is created before the sheet exists, can
     * close it later.
     */
    private static class DeleteSheetController {
        private BottomSheet sheet;

        public void setSheet(BottomSheet sheet) {
            this.sheet = sheet;
        }

        /**
         * When a sheet is set, it is hidden, a deletion broadcast is sent with the application
         * context, and MainActivity is flagged to refresh its video list. Without a sheet, nothing
         * happens.
         */
        public void dismiss(Activity activity) {
            if (sheet != null) {
                sheet.hide();

                Intent intent = new Intent(ACTION_DELETION_POSSIBILITY);
                LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(intent);

                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).getFlagStore().setRefreshMyVideosNeeded(true);
                }
            }
        }
    }

    /**
     * Adds the description block. The heading goes straight into modules, while the text and info
     * rows collect in a separate list that is appended in one step at the end. With null details,
     * nothing is added; contentInformation must be non-null.
     */
    private static void addDetailDescription(List<Module> modules, VodasAssetDetailsContent displayedDetails, boolean showPurchaseInformation, AppCompatActivity activity) {
        if (displayedDetails == null) {
            return;
        }

        final VodasContentInformation contentInformation = displayedDetails.getContentInformation();
        final VodasFormatInformation formatInformation = displayedDetails.getFormatInformation();

        List<Module> detailModules = new ArrayList<>();

        // Description: Title
        String detailTitle = LocalizedText.getResourceText(StringResources.details_section_details);
        modules.add(new TitleModule(detailTitle).setLayoutId(LayoutIds.detail_info_title).setTag(TAG_DETAIL_DESCRIPTION).
                setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_detail_section_header, KeyValue.ofSingle("title", detailTitle))));

        // Description: Main Text
        if (!TextUtils.isEmpty(contentInformation.getLongDescription())) {
            // The long description shares TAG_DETAIL_INFO with the info rows, so a refresh removes
            // it with them.
            detailModules.add(new TitleModule(contentInformation.getLongDescription()).setLayoutId(LayoutIds.detail_info_content).setTag(TAG_DETAIL_INFO));
        }

        // Detail Info
        addJoinedInfoRow(detailModules, StringResources.details_section_critics, contentInformation.getReviews(), "\n\n", false);
        addInfoRow(detailModules, StringResources.details_section_original_title, contentInformation.getOriginalTitle(), false);
        addJoinedInfoRow(detailModules, StringResources.details_meta_genres, contentInformation.getGenres(), ", ", false);
        addJoinedInfoRow(detailModules, StringResources.details_section_country, contentInformation.getCountries(), ", ", false);

        if (formatInformation != null) {
            // Detail Info
            boolean showHint = false;
            showHint |= addJoinedInfoRow(detailModules, StringResources.details_section_languages, formatInformation.getAudioLanguages(), ", ", true);
            showHint |= addJoinedInfoRow(detailModules, StringResources.details_section_subtitles, formatInformation.getSubtitleLanguages(), ", ", true);

            if (displayedDetails.isMusic()) {
                addInfoRow(detailModules, StringResources.details_section_label, displayedDetails.getContentInformation().getPresentedBy(), false);
            }

            // Detail Info
            TextBuilder builder = new TextBuilder();

            if (!AppUtils.isEmptyCollection(formatInformation.getVideoQualities())) {
                for (String item : formatInformation.getVideoQualities()) {
                    builder.addText(item).addOptionalText(", ");
                }
            }

            if (!AppUtils.isEmptyCollection(formatInformation.getAudioQualities())) {
                builder.addOptionalText("  |  ");
                for (String item : formatInformation.getAudioQualities()) {
                    builder.addText(item).addOptionalText(", ");
                }
            }

            showHint |= addInfoRow(detailModules, StringResources.details_section_quality, builder.toString(), true);

            // Detail Info
            addInfoRow(detailModules, StringResources.details_age_rating, contentInformation.getChildProtectionDisplayName(), false);

            // Detail Info: Data Size
            addDataSizeRows(detailModules, displayedDetails);

            // Detail Info
            addInfoRow(detailModules, StringResources.details_section_copyright, contentInformation.getCopyright(), false);

            // The footnote explains the asterisks, so it appears only when at least one starred
            // row was added.
            if (showHint) {
                // Detail Info: Not available note
                detailModules.add(new SpacerModule(DimenResources.detail_note_padding_top).setBackgroundColor(AppUtils.getBackgroundColor()).setTag(TAG_DETAIL_INFO));
                detailModules.add(new TitleModule(StringResources.detail_not_available_note).setLayoutId(LayoutIds.detail_info_content).setTag(TAG_DETAIL_INFO));
            }

            // The delete link appears only when the content's ID is in the user's bookmarked movie
            // IDs. Its own tag lets a refresh remove it.
            List<String> myMoviesIds = ServiceLocator.vodasService.bookmark().getMyMoviesIds();
            if (myMoviesIds != null && myMoviesIds.contains(contentInformation.getId())) {
                detailModules.add(new SpacerModule(DimenResources.detail_note_padding_top).setBackgroundColor(AppUtils.getBackgroundColor()).setTag(TAG_DELETE_ITEM));
                detailModules.add(new TitleModule(StringResources.purchased_vod_delete_link).setLayoutId(LayoutIds.detail_href).setClickListener(v -> showDeleteOverlay(activity, v)).setTag(TAG_DELETE_ITEM));
            }

            // The purchase-info link appears when the first purchase button already in modules is
            // of the cart type, or when the caller asks for it.
            if (isPlayButtonShown(modules) || showPurchaseInformation) {
                detailModules.add(new SpacerModule(DimenResources.detail_title_top_padding).setBackgroundColor(AppUtils.getBackgroundColor()).setTag(TAG_DETAIL_INFO));
                detailModules.add(new TitleModule(StringResources.details_section_vod_purchase_info).setLayoutId(LayoutIds.detail_href).setClickListener(v -> openPurchaseInfo(activity, v)).setTag(TAG_DETAIL_INFO));
            }
        } else {
            // Detail Info
            addInfoRow(detailModules, StringResources.details_age_rating, contentInformation.getChildProtectionDisplayName(), false);
        }
        modules.addAll(detailModules);
    }
}
