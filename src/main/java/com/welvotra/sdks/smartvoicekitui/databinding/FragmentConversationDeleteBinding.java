/*
 * Inflates or binds the fragment_conversation_delete layout and exposes its root LinearLayout plus
 * eight child views, among them a RecyclerView, a PullToRefreshBottom and a
 * FooterConfirmationButtonsGroup, as public final fields. bind looks each up by id in a fixed
 * order and throws a NullPointerException with the id's resource name at the first one missing.
 * Several ids, such as error_container and pull_to_refresh, match those in
 * FragmentConversationBinding, but each class keeps its own lookups.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;
import com.welvotra.sdks.smartvoicekitwidgets.FooterConfirmationButtonsGroup;
import com.welvotra.sdks.smartvoicekitwidgets.PullToRefreshBottom;

/**
 * View binding of layout/fragment_conversation_delete.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentConversationDeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnGoToBottom;

  @NonNull
  public final LinearLayout emptyHistoryInfoContainer;

  @NonNull
  public final LinearLayout errorContainer;

  /**
   * A view class from the widgets library, found under R.id.footer_buttons; the binding only hands
   * it out.
   */
  @NonNull
  public final FooterConfirmationButtonsGroup footerButtons;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final PullToRefreshBottom pullToRefresh;

  /**
   * Found under R.id.recycler_view; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvPullDownInfo;

  /**
   * Private, so instances come only from bind, which has checked each of the eight children for
   * null first.
   */
  private FragmentConversationDeleteBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnGoToBottom, @NonNull LinearLayout emptyHistoryInfoContainer, @NonNull LinearLayout errorContainer, @NonNull FooterConfirmationButtonsGroup footerButtons, @NonNull ProgressBar loadingIndicator, @NonNull PullToRefreshBottom pullToRefresh, @NonNull RecyclerView recyclerView, @NonNull TextView tvPullDownInfo) {
    this.rootView = rootView;
    this.btnGoToBottom = btnGoToBottom;
    this.emptyHistoryInfoContainer = emptyHistoryInfoContainer;
    this.errorContainer = errorContainer;
    this.footerButtons = footerButtons;
    this.loadingIndicator = loadingIndicator;
    this.pullToRefresh = pullToRefresh;
    this.recyclerView = recyclerView;
    this.tvPullDownInfo = tvPullDownInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationDeleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take the parent's layout params without being added;
    // addView then attaches it only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_conversation_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationDeleteBinding bind(@NonNull View view) {
    // The cast throws ClassCastException unless the view is a LinearLayout, so bind fits only this
    // layout's root.
    LinearLayout rootView = (LinearLayout) view;
    // Checks run in field order; the first missing id throws and the later ones are not tried.
    ImageButton btnGoToBottom = rootView.findViewById(R.id.btn_go_to_bottom);
    if (btnGoToBottom == null) {
      throw missing(rootView, R.id.btn_go_to_bottom);
    }
    LinearLayout emptyHistoryInfoContainer = rootView.findViewById(R.id.empty_history_info_container);
    if (emptyHistoryInfoContainer == null) {
      throw missing(rootView, R.id.empty_history_info_container);
    }
    LinearLayout errorContainer = rootView.findViewById(R.id.error_container);
    if (errorContainer == null) {
      throw missing(rootView, R.id.error_container);
    }
    FooterConfirmationButtonsGroup footerButtons = rootView.findViewById(R.id.footer_buttons);
    if (footerButtons == null) {
      throw missing(rootView, R.id.footer_buttons);
    }
    ProgressBar loadingIndicator = rootView.findViewById(R.id.loading_indicator);
    if (loadingIndicator == null) {
      throw missing(rootView, R.id.loading_indicator);
    }
    PullToRefreshBottom pullToRefresh = rootView.findViewById(R.id.pull_to_refresh);
    if (pullToRefresh == null) {
      throw missing(rootView, R.id.pull_to_refresh);
    }
    RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
    if (recyclerView == null) {
      throw missing(rootView, R.id.recycler_view);
    }
    TextView tvPullDownInfo = rootView.findViewById(R.id.tv_pull_down_info);
    if (tvPullDownInfo == null) {
      throw missing(rootView, R.id.tv_pull_down_info);
    }
    // Reached only when all eight lookups succeeded; the arguments must keep the constructor's
    // order.
    return new FragmentConversationDeleteBinding(rootView, btnGoToBottom, emptyHistoryInfoContainer, errorContainer, footerButtons, loadingIndicator, pullToRefresh, recyclerView, tvPullDownInfo);
  }

  private static NullPointerException missing(View rootView, int id) {
    // getResourceName turns the int id into its resource name, so the message names the missing
    // view instead of printing a number.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
