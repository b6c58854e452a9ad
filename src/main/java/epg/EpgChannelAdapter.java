/*
 * Supplies an EPG grid widget with channel rows and program cells built from the Huawei channel
 * and play-bill model. loadChannels runs in a task that rebuilds the filtered channel list stored
 * in the shared filter data only when needed, then hands it to the grid and tells the state
 * listener which screen state to show. loadPrograms fetches play bills for the given channels in
 * one batch over a widened window and fills the recordStates map, which bindProgram later reads to
 * choose recording icons and content descriptions. Cell layout depends on pixelsPerMinute, which
 * stays zero until setPixelsPerMinute is called, so every cell counts as too narrow before then. A
 * program selected by a tap on a tablet stays highlighted on later binds until clearSelection.
 */
package epg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core3.Callback;
import app.services.ChannelConfig;
import app.core.ServiceLocator;
import app.detail.modules.DetailModules;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.text.TextBuilder;
import time.Clock;

import com.squareup.picasso.Target;

import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.model.epg.EpgSourceFilter;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.model.ChannelFilterData;
import de.meldalio.entertaintv.smartphone.model.EpgFilter;
import de.meldalio.entertaintv.smartphone.model.RecordState;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.ChannelAvailabilityChecker;
import de.meldalio.entertaintv.smartphone.utils.ChannelHelper;
import de.meldalio.entertaintv.smartphone.utils.ImageLoader;
import de.meldalio.entertaintv.smartphone.utils.KeyValue;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.Navigator;

import hu.sydator.commons.threading.CancellableAsyncTask;
import hu.sydator.commons.widgets.epg.EpgAdapter;
import hu.sydator.commons.widgets.epg.EpgView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class EpgChannelAdapter extends EpgAdapter<HuaweiChannel, HuaweiPlayBill>
{

    /**
     * Computed once when the class loads; a cell narrower than this hides both text lines and
     * shows the fallback recording icon instead.
     */
    private static final int minProgramWidth = (int) AppUtils.dpToPx(32.0F);

    /**
     * Shared filter state holding the cached channel list, source filter, sort type and name
     * query; loadChannels both reads and writes it, and setFilterData can replace it.
     */
    private ChannelFilterData filterData;
    /**
     * Name query used by the previous loadChannels run; comparing it with the current query
     * decides whether the channel list is rebuilt. It starts null.
     */
    private String lastChannelNameQuery;

    private LoadListener loadListener;
    private ChannelStateListener stateListener;

    /**
     * Keyed by program id, written in loadPrograms' task and read in bindProgram, hence the
     * synchronized wrapper; entries are overwritten on later loads and never removed.
     */
    private Map<String, RecordState> recordStates = Collections.synchronizedMap(new HashMap<>());
    private int pixelsPerMinute;
    /**
     * Compared by id in bindProgram, so any cell bound to the same program keeps the selected
     * background, including recycled views.
     */
    private HuaweiPlayBill selectedProgram;

    EpgChannelAdapter(EpgView epgView, ChannelFilterData filterData, LoadListener loadListener, ChannelStateListener stateListener)
    {
        super(epgView);
        this.filterData = filterData;
        this.loadListener = loadListener;
        this.stateListener = stateListener;
    }

    /**
     * Told after each channel load which of three states to show.
     */
    public interface ChannelStateListener
    {
        void showFavoritesEmpty();
        void showContent();
        void showEmpty();
    }

    /**
     * Brackets each program load; both methods are called once per loadPrograms task on the paths
     * shown there.
     */
    public interface LoadListener
    {
        void onLoadStarted();
        void onLoadFinished();
    }

    @Override
    public long getProgramEnd(HuaweiPlayBill program)
    {
        return program.getEndMillis();
    }

    public HuaweiPlayBill getSelectedProgram()
    {
        return selectedProgram;
    }

    @Override
    public long getProgramStart(HuaweiPlayBill program)
    {
        return program.getStartMillis();
    }

    /**
     * Casts the view's context to Activity, so the channel row must be hosted in an Activity; the
     * availability passed on is the one computed when the row was bound.
     */
    private static void openChannelDetail(HuaweiChannel channel, ChannelAvailabilityChecker availability, View v)
    {
        ChannelHelper.playChannel((Activity) v.getContext(), channel, availability);
    }

    /**
     * Field initializers look the views up once, after the super constructor has inflated the
     * channel layout into itemView.
     */
    private static class ChannelViewHolder extends EpgAdapter.ImageViewHolder
    {
        final ImageView addChannelIcon = itemView.findViewById(ViewIds.imageViewAddChannel);
        final TextView channelNumber = itemView.findViewById(ViewIds.textViewChannelNumber);
        final TextView channelNameView = itemView.findViewById(ViewIds.textViewChannelName);

        ChannelViewHolder(ViewGroup parent)
        {
            super(parent, LayoutIds.view_epg_default_channel);
        }
    }

    /**
     * Same pattern as the channel holder: views are found once per holder after the program layout
     * is inflated.
     */
    private static class ProgramViewHolder extends EpgAdapter.ProgramViewHolder
    {
        final TextView secondaryText = itemView.findViewById(ViewIds.textViewSecondary);
        final LinearLayout contentLayout = itemView.findViewById(ViewIds.linearLayout);
        final View shadowView = itemView.findViewById(ViewIds.viewShadow);
        final ImageView recordingIcon = itemView.findViewById(ViewIds.recordingIndicatorFallback);

        ProgramViewHolder(ViewGroup parent)
        {
            super(parent, LayoutIds.view_epg_default_program);
        }
    }

    /**
     * The name is made visible before the logo request, and the logo callback receives the name
     * view together with View.GONE, so a recycled row always starts with its name shown.
     */
    @Override
    public void bindChannel(final EpgAdapter.ImageViewHolder viewHolder, final HuaweiChannel channel)
    {
        final ChannelViewHolder holder = (ChannelViewHolder) viewHolder;

        holder.channelNameView.setText(channel.getName());
        holder.channelNameView.setVisibility(View.VISIBLE);

        Target callback = ChannelHelper.createLogoImageCallback(holder.logo, holder.channelNameView, View.GONE);

        ImageLoader.load(ChannelHelper.formatText(channel.getChannelLogoUrl()))
                .withFade(false)
                .into(callback);

        holder.logo.setContentDescription(LocalizedText.getFormattedContentDescription(StringResources.cd_epg_channel_name, KeyValue.ofSingle("channelName", channel.getName())));

        ChannelAvailabilityChecker availability = new ChannelAvailabilityChecker()
                .loadOttAndIptvChannels(channel.getContentId())
                .evaluateBooking();

        // The add-channel icon shows only when none of the three conditions holds: the channel is
        // not bookable, the product is present and the account is not VOD-only.
        boolean hideIcon = availability.isBookable() || ServiceLocator.sessionManager.isProductMissing() || ServiceLocator.authManager.isVodOnly();
        holder.addChannelIcon.setVisibility(hideIcon ? View.GONE : View.VISIBLE);

        // The click listener captures this bind's availability result rather than re-evaluating it
        // on click.
        holder.itemView.setOnClickListener(v -> openChannelDetail(channel, availability, v));

        EpgSourceFilter epgFilters = filterData.getSourceFilter();
        // The displayed number depends on the device id and channel type of the current source
        // filter, so changing the filter can change numbers for the same channel.
        holder.channelNumber.setText(ChannelHelper.getChannelNumberForDevice(channel, epgFilters.getDeviceId(), epgFilters.getChannelType()));
    }

    @Override
    public ChannelViewHolder createChannelHolder(ViewGroup parent)
    {
        return new ChannelViewHolder(parent);
    }

    /**
     * Derives visibility from the cell width, builds the accessibility text from on-air and
     * recording state, then sets recording icons, background and the unavailability shadow.
     */
    @Override
    public void bindProgram(EpgAdapter.ProgramViewHolder holder, final HuaweiChannel channel, final HuaweiPlayBill program)
    {
        final ProgramViewHolder h = (ProgramViewHolder) holder;

        final EntertainTvServices service = ServiceLocator.huaweiService;

        h.itemView.setOnClickListener((v) -> onProgramClicked(program, h, v));
        // The program is stored as the view tag so code holding only the view can get back to its
        // program.
        h.itemView.setTag(program);

        // Duration is truncated to whole minutes before multiplying: a 7 min 50 s program at 4 px
        // per minute gives 7 × 4 = 28 px, which is below 32 px on a density-1 screen and hides the
        // text.
        int cellWidth = (int) TimeUnit.MILLISECONDS.toMinutes(program.getDuration()) * pixelsPerMinute;
        boolean enoughWidth = cellWidth >= minProgramWidth;
        h.programText.setVisibility(enoughWidth ? View.VISIBLE : View.GONE);
        h.secondaryText.setVisibility(enoughWidth ? View.VISIBLE : View.GONE);
        // The fallback icon is the inverse of the text: visible only in narrow cells.
        h.recordingIcon.setVisibility(!enoughWidth ? View.VISIBLE : View.GONE);

        String timeText = Utils.getTimestampInTimeString(program.getStartMillis());
        h.programText.setText(program.getName());
        h.secondaryText.setText(program.getSecondLineForEpg(timeText));

        boolean onAir = program.isOnAir();
        // Null when the program did not pass through loadPrograms; every branch below then treats
        // it as not recorded.
        RecordState recordState = recordStates.get(program.getId());

        // For a program that is neither on air nor recorded, nothing is added, so the description
        // is whatever an untouched TextBuilder yields.
        TextBuilder builder = new TextBuilder();

        if (onAir)
        {
            builder.addText(LocalizedText.getFormattedContentDescription(StringResources.cd_epg_on_now_program,
                    new KeyValue.Builder()
                            .add("title", program.getName())
                            .add("time", timeText)
                            .add("genre", program.getFirstGenre())
                            .add("channelName", channel.getName())
                            .build()));
        }
        // Only SINGLE and MULTI add recording text. When on air, the recording phrase takes the
        // whole on-air description as its title, read after the separator was added; otherwise it
        // uses just the program name.
        if (recordState == RecordState.SINGLE || recordState == RecordState.MULTI)
        {
            builder.addOptionalText(", ");
            String titleText = onAir ? builder.toString() : program.getName();
            builder.addText(LocalizedText.getFormattedContentDescription(recordState == RecordState.SINGLE ? StringResources.cd_epg_single_recording : StringResources.cd_epg_series_recording,
                    KeyValue.ofSingle("title", titleText)));
        }
        h.itemView.setContentDescription(builder.toString());

        // Each branch sets every icon slot, including clearing it with zero, so a recycled view
        // never keeps the icon of a previously bound program.
        if (enoughWidth)
        {
            if (recordState == RecordState.SINGLE)
            {
                h.programText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.ic_epg_record_single, 0);
            }
            else if (recordState == RecordState.MULTI)
            {
                h.programText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.ic_epg_record_multi, 0);
            }
            else
            {
                h.programText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        else
        {
            // Fallback indicators, used while the program text is hidden
            if (recordState == RecordState.SINGLE)
            {
                h.recordingIcon.setImageResource(DrawableIds.ic_epg_record_single);
            }
            else if (recordState == RecordState.MULTI)
            {
                h.recordingIcon.setImageResource(DrawableIds.ic_epg_record_multi);
            }
            else
            {
                // Zero clears the fallback image so a recycled narrow cell loses its old recording
                // icon.
                h.recordingIcon.setImageResource(0);
            }
        }

        // Priority is selection, then on air, then default: a selected on-air program shows the
        // selected background.
        if (selectedProgram != null && program.getId().equals(selectedProgram.getId()))
        {
            // Show the feedback selected state
            h.contentLayout.setBackgroundResource(ColorIds.epg_selected_program_background);
        }
        else if (onAir)
        {
            // Highlight the onAir program
            h.contentLayout.setBackgroundResource(ColorIds.epg_now_program_highlighted_background);
        }
        else
        {
            h.contentLayout.setBackgroundResource(ColorIds.epg_default_program_background);
        }

        // Show the shadow only when the channel is available neither via OTT nor via IPTV
        HuaweiChannel ottChannel = service.channel().ott().getCachedChannelById(channel.getContentId());
        HuaweiChannel iptvChannel = service.channel().iptv().getCachedChannelById(channel.getContentId());
        boolean ottAvailable = ottChannel != null && ChannelHelper.isOttChannelBooked(ottChannel);
        boolean iptvAvailable = iptvChannel != null && ChannelHelper.isIptvChannelBooked(iptvChannel);
        // Only cached channels are consulted, so nothing is fetched here; a channel missing from
        // both caches counts as unavailable, and VOD-only accounts never show the shadow.
        h.shadowView.setVisibility(!ottAvailable && !iptvAvailable && !ServiceLocator.authManager.isVodOnly() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only on-air or future programs open; past ones show a snackbar. On tablets the selection is
     * stored and the tapped cell is highlighted directly, without rebinding.
     */
    private void onProgramClicked(HuaweiPlayBill program, ProgramViewHolder programViewHolder, View v)
    {
        if (program.isOnAir() || program.isInFuture())
        {
            if (AppUtils.isTablet())
            {
                selectedProgram = program;
                // Show the feedback selected state
                programViewHolder.contentLayout.setBackgroundResource(ColorIds.epg_selected_program_background);
            }
            Navigator.openPlayBillWithMode(v.getContext(), program, true);
        }
        else
        {
            Snackbar.message(v.getContext(), LocalizedText.getResourceText(StringResources.epg_program_not_available));
        }
    }

    /**
     * Does not redraw; a highlighted cell keeps its selected background until it is bound again.
     */
    public void clearSelection()
    {
        selectedProgram = null;
    }

    @Override
    public EpgAdapter.ProgramViewHolder createProgramHolder(ViewGroup parent)
    {
        return new ProgramViewHolder(parent);
    }

    @Override
    public EpgAdapter.TextViewHolder createTimeHolder(ViewGroup parent)
    {
        return new EpgAdapter.TextViewHolder(parent, LayoutIds.view_epg_default_timebar);
    }

    /**
     * Returns whatever executeAndReturn gives back for the started task.
     */
    @Override
    public Object loadChannels(final Callback<List<HuaweiChannel>> callback)
    {
        return new CancellableAsyncTask<Void, Void, Void>()
        {
            @Override
            public Void call(Void... voids)
            {
                final EntertainTvServices service = ServiceLocator.huaweiService;

                // Both return values are ignored; the calls run before the filtering step below.
                service.channel().ott().getAllChannelDynamic(false);
                service.channel().all().getFavorites(false);

                // Rebuilds when there is no list yet, when the name query differs from the
                // previous run's (for example null versus "news"), or when the filter data reports
                // an update is needed; otherwise the cached list is reused.
                if (filterData.getChannels() == null || !Objects.equals(lastChannelNameQuery, filterData.getChannelNameQuery()) || filterData.isUpdateNeeded())
                {
                    // The update time is refreshed before filtering, so the isUpdateNeeded check
                    // on the next run measures from this rebuild.
                    filterData.refreshLastUpdate();

                    EpgSourceFilter epgFilters = filterData.getSourceFilter();
                    List<HuaweiChannel> filteredChannels = service.channel().all().getFilteredChannels(epgFilters.getChannelType(), epgFilters.getDeviceId(), true,
                            filterData.getSortType(), filterData.getFilterBy(), filterData.getChannelNameQuery());

                    // The filtered list is pruned against the same source filter before it
                    // replaces the cached list.
                    List<HuaweiChannel> filteredOrderedChannels = ChannelHelper.removeNonIptvChannels(filteredChannels, filterData.getSourceFilter());
                    filterData.setChannels(filteredOrderedChannels);
                }

                // Stored on every run, even when no rebuild happened, so an unchanged query skips
                // the next rebuild.
                lastChannelNameQuery = filterData.getChannelNameQuery();

                return null;
            }

            @Override
            public void onSuccess(Void aVoid)
            {
                // The grid receives the list first; the state listener is notified afterwards.
                callback.accept(filterData.getChannels());

                if (AppUtils.isEmptyCollection(filterData.getChannels()))
                {
                    // An empty result under the favorites filter gets its own empty state; any
                    // other filter type uses the generic one.
                    if (EpgFilter.Type.FAVORITES.equals(filterData.getFilterType()))
                    {
                        stateListener.showFavoritesEmpty();
                    }
                    else
                    {
                        stateListener.showEmpty();
                    }
                }
                else
                {
                    stateListener.showContent();
                }
            }
        }.executeAndReturn();
    }

    /**
     * Returns whatever executeAndReturn gives back; the result map holds one entry per requested
     * channel.
     */
    @Override
    public Object loadPrograms(final List<HuaweiChannel> channels, final long startMillis, final long endMillis, final Callback<Map<HuaweiChannel, List<HuaweiPlayBill>>> callback)
    {
        return new CancellableAsyncTask<Void, Void, Map<HuaweiChannel, List<HuaweiPlayBill>>>()
        {
            @Override
            public Map<HuaweiChannel, List<HuaweiPlayBill>> call(Void... voids)
            {
                // onLoadStarted runs even when the early return below skips the fetch.
                // onLoadFinished is called from onSuccess and onFailure.
                loadListener.onLoadStarted();

                // Insertion order keeps channels in the order of the input list.
                final Map<HuaweiChannel, List<HuaweiPlayBill>> resultMap = new LinkedHashMap<>();

                // A window that ended before now returns the empty map without fetching, e.g. end
                // at 10:00 while the clock reads 10:05; onSuccess still delivers it and ends the
                // loading state.
                if (endMillis < Clock.getInstance().getTime())
                {
                    return resultMap;
                }

                List<String> channelIds = new ArrayList<>();
                for (HuaweiChannel channel : channels)
                {
                    // Content ids are turned into strings by concatenating with an empty string,
                    // because the batch request takes string ids.
                    channelIds.add(channel.getContentId() + "");
                }

                ChannelConfig divar = ServiceLocator.serviceRegistry;
                long preFetchTime = divar.getControlMetadata().getEpgPreFetchTime();
                long postFetchTime = divar.getControlMetadata().getEpgPostFetchTime();
                // The requested window is widened on both sides: with start at 20:00 and a
                // 30-minute pre-fetch time, fetching begins at 19:30.
                final Map<String, List<HuaweiPlayBill>> channelPrograms = ServiceLocator.huaweiService.epg().getBatchPlayBillList(channelIds, startMillis - preFetchTime, endMillis + postFetchTime, false);

                for (HuaweiChannel channel : channels)
                {
                    // A channel with no entry gets an empty list, so every requested channel
                    // appears in the result.
                    List<HuaweiPlayBill> programs = channelPrograms.get(channel.getContentId());
                    if (programs == null)
                    {
                        programs = new ArrayList<>();
                    }

                    for (HuaweiPlayBill program : programs)
                    {
                        // Load record states for all programs
                        recordStates.put(program.getId(), DetailModules.getRecordState(program));
                    }

                    // Record states were stored above before the channel is added, so bindProgram
                    // can find them once the grid receives the map.
                    resultMap.put(channel, programs);
                }

                return resultMap;
            }

            @Override
            public void onSuccess(Map<HuaweiChannel, List<HuaweiPlayBill>> programs)
            {
                // The grid receives the map before the loading state ends.
                callback.accept(programs);
                loadListener.onLoadFinished();
            }

            @Override
            public void onFailure(Exception error)
            {
                // The base handling runs on failure, then the loading state is ended.
                super.onFailure(error);
                // onLoadFinished runs on both the success and failure paths shown here, pairing
                // with onLoadStarted.
                loadListener.onLoadFinished();
            }
        }.executeAndReturn();
    }

    /**
     * Replaces the shared filter state; the next loadChannels rebuilds only if the new data meets
     * one of its rebuild conditions.
     */
    public void setFilterData(ChannelFilterData channelFilterData)
    {
        this.filterData = channelFilterData;
    }

    public void setChannelNameFilter(String name)
    {
        // Writes into the current filter data; a value different from the last query makes the
        // next loadChannels rebuild the list.
        filterData.setChannelNameQuery(name);
    }

    void setPixelsPerMinute(int pixelsPerMinute)
    {
        this.pixelsPerMinute = pixelsPerMinute;
    }

    /**
     * The base binding runs first, then the label text is replaced, only when the holder has a
     * now-text view.
     */
    @Override
    public void bindNowHairline(final EpgAdapter.HairlineViewHolder holder, final boolean shouldUpdateView)
    {
        super.bindNowHairline(holder, shouldUpdateView);

        TextView nowText = holder.nowText;
        if(nowText != null)
        {
            nowText.setText(LocalizedText.getResourceText(StringResources.epg_time_indicator_now));
        }
    }
}
