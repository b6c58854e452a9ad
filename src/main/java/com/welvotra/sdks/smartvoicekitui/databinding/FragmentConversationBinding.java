/*
 * Inflates or binds the fragment_conversation layout and exposes twenty-seven of its views, from
 * buttons and input fields to three RecyclerViews and the pull-to-refresh view, as public final
 * fields next to the root. bind looks each up by id in a fixed order and the first one not found
 * ends binding with a NullPointerException naming that id, so no partly filled binding is ever
 * returned. One field, conversationLayout, is not looked up but is the root itself. Callers only
 * read these references; adapters, listeners and visibility are all set elsewhere.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitaudiorecorder.SvkAudioRecordingView;
import com.welvotra.sdks.smartvoicekitui.R;
import com.welvotra.sdks.smartvoicekitwidgets.PullToRefreshBottom;

/**
 * View binding of layout/fragment_conversation.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentConversationBinding implements ViewBinding {
  /**
   * Returned by getRoot; also stored a second time as conversationLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCloseFilters;

  @NonNull
  public final ImageButton btnGoToBottom;

  /**
   * Two views of the same recording class under separate ids, btn_listen_mixed_view and
   * btn_listen_voice_view; each is looked up and checked on its own, so both must exist in the
   * layout.
   */
  @NonNull
  public final SvkAudioRecordingView btnListenMixedView;

  @NonNull
  public final SvkAudioRecordingView btnListenVoiceView;

  @NonNull
  public final ImageButton btnSendText;

  @NonNull
  public final LinearLayout conversationLayout;

  @NonNull
  public final LinearLayout emptyHistoryInfoContainer;

  @NonNull
  public final LinearLayout errorContainer;

  @NonNull
  public final EditText etUserInput;

  /**
   * Four separate LinearLayouts; each needs its own id in the layout, and a change of any of them
   * to another view class makes the lookup throw ClassCastException.
   */
  @NonNull
  public final LinearLayout filterSources;

  @NonNull
  public final LinearLayout filterTime;

  @NonNull
  public final LinearLayout filtersContainer;

  @NonNull
  public final LinearLayout filtersInfoContainer;

  @NonNull
  public final ImageView ivFiltersSource;

  @NonNull
  public final ImageView ivFiltersTime;

  /**
   * Two progress bars under loading_filters and loading_indicator; findViewById also finds hidden
   * or gone views, so both must be present whatever their visibility.
   */
  @NonNull
  public final ProgressBar loadingFilters;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final LinearLayout mixedUserInputContainer;

  /**
   * A view class from the widgets library, found under R.id.pull_to_refresh.
   */
  @NonNull
  public final PullToRefreshBottom pullToRefresh;

  /**
   * Three RecyclerViews; only located here, with no adapter or layout manager set by this class.
   */
  @NonNull
  public final RecyclerView rvConversation;

  @NonNull
  public final RecyclerView rvFiltersSources;

  @NonNull
  public final RecyclerView rvFiltersTime;

  @NonNull
  public final TextView tvFiltersSource;

  @NonNull
  public final TextView tvFiltersTime;

  @NonNull
  public final TextView tvPullDownInfo;

  /**
   * userInputContainer and voiceUserInputContainer are FrameLayouts while mixedUserInputContainer
   * is a LinearLayout; the declared types must match the layout or the generic lookup fails with
   * ClassCastException.
   */
  @NonNull
  public final FrameLayout userInputContainer;

  @NonNull
  public final FrameLayout voiceUserInputContainer;

  /**
   * Private and called only from bind, after every lookup has passed; its twenty-eight parameters
   * must stay in the same order as the arguments there, since many share a type.
   */
  private FragmentConversationBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnCloseFilters, @NonNull ImageButton btnGoToBottom, @NonNull SvkAudioRecordingView btnListenMixedView, @NonNull SvkAudioRecordingView btnListenVoiceView, @NonNull ImageButton btnSendText, @NonNull LinearLayout conversationLayout, @NonNull LinearLayout emptyHistoryInfoContainer, @NonNull LinearLayout errorContainer, @NonNull EditText etUserInput, @NonNull LinearLayout filterSources, @NonNull LinearLayout filterTime, @NonNull LinearLayout filtersContainer, @NonNull LinearLayout filtersInfoContainer, @NonNull ImageView ivFiltersSource, @NonNull ImageView ivFiltersTime, @NonNull ProgressBar loadingFilters, @NonNull ProgressBar loadingIndicator, @NonNull LinearLayout mixedUserInputContainer, @NonNull PullToRefreshBottom pullToRefresh, @NonNull RecyclerView rvConversation, @NonNull RecyclerView rvFiltersSources, @NonNull RecyclerView rvFiltersTime, @NonNull TextView tvFiltersSource, @NonNull TextView tvFiltersTime, @NonNull TextView tvPullDownInfo, @NonNull FrameLayout userInputContainer, @NonNull FrameLayout voiceUserInputContainer) {
    this.rootView = rootView;
    this.btnCloseFilters = btnCloseFilters;
    this.btnGoToBottom = btnGoToBottom;
    this.btnListenMixedView = btnListenMixedView;
    this.btnListenVoiceView = btnListenVoiceView;
    this.btnSendText = btnSendText;
    this.conversationLayout = conversationLayout;
    this.emptyHistoryInfoContainer = emptyHistoryInfoContainer;
    this.errorContainer = errorContainer;
    this.etUserInput = etUserInput;
    this.filterSources = filterSources;
    this.filterTime = filterTime;
    this.filtersContainer = filtersContainer;
    this.filtersInfoContainer = filtersInfoContainer;
    this.ivFiltersSource = ivFiltersSource;
    this.ivFiltersTime = ivFiltersTime;
    this.loadingFilters = loadingFilters;
    this.loadingIndicator = loadingIndicator;
    this.mixedUserInputContainer = mixedUserInputContainer;
    this.pullToRefresh = pullToRefresh;
    this.rvConversation = rvConversation;
    this.rvFiltersSources = rvFiltersSources;
    this.rvFiltersTime = rvFiltersTime;
    this.tvFiltersSource = tvFiltersSource;
    this.tvFiltersTime = tvFiltersTime;
    this.tvPullDownInfo = tvPullDownInfo;
    this.userInputContainer = userInputContainer;
    this.voiceUserInputContainer = voiceUserInputContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root the parent's layout params without adding it;
    // addView below adds it only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationBinding bind(@NonNull View view) {
    // The cast throws ClassCastException for any view that is not a LinearLayout, so bind fits
    // only this layout's root.
    LinearLayout rootView = (LinearLayout) view;
    // Lookups run one after another; if, say, btn_go_to_bottom is missing, the exception is thrown
    // there and none of the later ids are tried.
    ImageButton btnCloseFilters = rootView.findViewById(R.id.btn_close_filters);
    if (btnCloseFilters == null) {
      throw missing(rootView, R.id.btn_close_filters);
    }
    ImageButton btnGoToBottom = rootView.findViewById(R.id.btn_go_to_bottom);
    if (btnGoToBottom == null) {
      throw missing(rootView, R.id.btn_go_to_bottom);
    }
    SvkAudioRecordingView btnListenMixedView = rootView.findViewById(R.id.btn_listen_mixed_view);
    if (btnListenMixedView == null) {
      throw missing(rootView, R.id.btn_listen_mixed_view);
    }
    SvkAudioRecordingView btnListenVoiceView = rootView.findViewById(R.id.btn_listen_voice_view);
    if (btnListenVoiceView == null) {
      throw missing(rootView, R.id.btn_listen_voice_view);
    }
    ImageButton btnSendText = rootView.findViewById(R.id.btn_send_text);
    if (btnSendText == null) {
      throw missing(rootView, R.id.btn_send_text);
    }
    // No findViewById and no null check here: the root already is a LinearLayout, so
    // conversationLayout is the same object as getRoot() and can never be missing.
    LinearLayout conversationLayout = (LinearLayout) rootView;
    LinearLayout emptyHistoryInfoContainer = rootView.findViewById(R.id.empty_history_info_container);
    if (emptyHistoryInfoContainer == null) {
      throw missing(rootView, R.id.empty_history_info_container);
    }
    LinearLayout errorContainer = rootView.findViewById(R.id.error_container);
    if (errorContainer == null) {
      throw missing(rootView, R.id.error_container);
    }
    EditText etUserInput = rootView.findViewById(R.id.et_user_input);
    if (etUserInput == null) {
      throw missing(rootView, R.id.et_user_input);
    }
    LinearLayout filterSources = rootView.findViewById(R.id.filter_sources);
    if (filterSources == null) {
      throw missing(rootView, R.id.filter_sources);
    }
    LinearLayout filterTime = rootView.findViewById(R.id.filter_time);
    if (filterTime == null) {
      throw missing(rootView, R.id.filter_time);
    }
    LinearLayout filtersContainer = rootView.findViewById(R.id.filters_container);
    if (filtersContainer == null) {
      throw missing(rootView, R.id.filters_container);
    }
    LinearLayout filtersInfoContainer = rootView.findViewById(R.id.filters_info_container);
    if (filtersInfoContainer == null) {
      throw missing(rootView, R.id.filters_info_container);
    }
    ImageView ivFiltersSource = rootView.findViewById(R.id.iv_filters_source);
    if (ivFiltersSource == null) {
      throw missing(rootView, R.id.iv_filters_source);
    }
    ImageView ivFiltersTime = rootView.findViewById(R.id.iv_filters_time);
    if (ivFiltersTime == null) {
      throw missing(rootView, R.id.iv_filters_time);
    }
    ProgressBar loadingFilters = rootView.findViewById(R.id.loading_filters);
    if (loadingFilters == null) {
      throw missing(rootView, R.id.loading_filters);
    }
    ProgressBar loadingIndicator = rootView.findViewById(R.id.loading_indicator);
    if (loadingIndicator == null) {
      throw missing(rootView, R.id.loading_indicator);
    }
    LinearLayout mixedUserInputContainer = rootView.findViewById(R.id.mixed_user_input_container);
    if (mixedUserInputContainer == null) {
      throw missing(rootView, R.id.mixed_user_input_container);
    }
    // Found under R.id.pull_to_refresh and cast to the widgets library's PullToRefreshBottom.
    PullToRefreshBottom pullToRefresh = rootView.findViewById(R.id.pull_to_refresh);
    if (pullToRefresh == null) {
      throw missing(rootView, R.id.pull_to_refresh);
    }
    // rv_conversation is the id used here; the delete screen's binding looks for recycler_view
    // instead.
    RecyclerView rvConversation = rootView.findViewById(R.id.rv_conversation);
    if (rvConversation == null) {
      throw missing(rootView, R.id.rv_conversation);
    }
    RecyclerView rvFiltersSources = rootView.findViewById(R.id.rv_filters_sources);
    if (rvFiltersSources == null) {
      throw missing(rootView, R.id.rv_filters_sources);
    }
    RecyclerView rvFiltersTime = rootView.findViewById(R.id.rv_filters_time);
    if (rvFiltersTime == null) {
      throw missing(rootView, R.id.rv_filters_time);
    }
    TextView tvFiltersSource = rootView.findViewById(R.id.tv_filters_source);
    if (tvFiltersSource == null) {
      throw missing(rootView, R.id.tv_filters_source);
    }
    TextView tvFiltersTime = rootView.findViewById(R.id.tv_filters_time);
    if (tvFiltersTime == null) {
      throw missing(rootView, R.id.tv_filters_time);
    }
    TextView tvPullDownInfo = rootView.findViewById(R.id.tv_pull_down_info);
    if (tvPullDownInfo == null) {
      throw missing(rootView, R.id.tv_pull_down_info);
    }
    FrameLayout userInputContainer = rootView.findViewById(R.id.user_input_container);
    if (userInputContainer == null) {
      throw missing(rootView, R.id.user_input_container);
    }
    // Last lookup; once it passes, every field handed to the constructor is non-null.
    FrameLayout voiceUserInputContainer = rootView.findViewById(R.id.voice_user_input_container);
    if (voiceUserInputContainer == null) {
      throw missing(rootView, R.id.voice_user_input_container);
    }
    // The argument list follows the constructor's parameter order exactly; only conversationLayout
    // comes from the root rather than from a lookup.
    return new FragmentConversationBinding(rootView, btnCloseFilters, btnGoToBottom, btnListenMixedView, btnListenVoiceView, btnSendText, conversationLayout, emptyHistoryInfoContainer, errorContainer, etUserInput, filterSources, filterTime, filtersContainer, filtersInfoContainer, ivFiltersSource, ivFiltersTime, loadingFilters, loadingIndicator, mixedUserInputContainer, pullToRefresh, rvConversation, rvFiltersSources, rvFiltersTime, tvFiltersSource, tvFiltersTime, tvPullDownInfo, userInputContainer, voiceUserInputContainer);
  }

  private static NullPointerException missing(View rootView, int id) {
    // getResourceName turns the int id into its resource name, so the message tells which view is
    // missing rather than a bare number.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
