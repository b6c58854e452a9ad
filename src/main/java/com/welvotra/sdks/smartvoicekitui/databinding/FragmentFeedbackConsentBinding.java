/*
 * Gives typed access to the root LinearLayout of fragment_feedback_consent and six views under it,
 * among them a nested LinearLayout, an icon, a text view, a loading indicator, a scroll view and
 * the footer button group. inflate builds the tree without letting the inflater attach it, adds it
 * to the parent only on request, and passes the root to bind. bind resolves the six ids in a fixed
 * order and throws a NullPointerException naming the first one that is absent. An instance exists
 * only once every lookup has succeeded.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;
import com.welvotra.sdks.smartvoicekitwidgets.FooterConfirmationButtonsGroup;

/**
 * View binding of layout/fragment_feedback_consent.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentFeedbackConsentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout found inside the root, so it is a separate view from rootView even though both
   * have the same type.
   */
  @NonNull
  public final LinearLayout containerActionBadge;

  @NonNull
  public final ImageView feedbackInfoIcon;

  @NonNull
  public final TextView linkTv;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final FooterConfirmationButtonsGroup stickyContainer;

  /**
   * Private, and its sole caller is bind, after all six views are known to be non-null.
   */
  private FragmentFeedbackConsentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout containerActionBadge, @NonNull ImageView feedbackInfoIcon, @NonNull TextView linkTv, @NonNull ProgressBar loadingIndicator, @NonNull ScrollView scrollview, @NonNull FooterConfirmationButtonsGroup stickyContainer) {
    this.rootView = rootView;
    this.containerActionBadge = containerActionBadge;
    this.feedbackInfoIcon = feedbackInfoIcon;
    this.linkTv = linkTv;
    this.loadingIndicator = loadingIndicator;
    this.scrollview = scrollview;
    this.stickyContainer = stickyContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackConsentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes the inflater return the layout's root, the LinearLayout that bind casts,
    // instead of the parent, while still using the parent for layout params.
    View root = inflater.inflate(R.layout.fragment_feedback_consent, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackConsentBinding bind(@NonNull View view) {
    // The cast throws ClassCastException when given a view that is not this layout's root
    // LinearLayout.
    LinearLayout rootView = (LinearLayout) view;
    // The checks run from container_action_badge to sticky_container, and the first missing view
    // ends bind with its id in the message.
    LinearLayout containerActionBadge = rootView.findViewById(R.id.container_action_badge);
    if (containerActionBadge == null) {
      throw missing(rootView, R.id.container_action_badge);
    }
    ImageView feedbackInfoIcon = rootView.findViewById(R.id.feedback_info_icon);
    if (feedbackInfoIcon == null) {
      throw missing(rootView, R.id.feedback_info_icon);
    }
    TextView linkTv = rootView.findViewById(R.id.link_tv);
    if (linkTv == null) {
      throw missing(rootView, R.id.link_tv);
    }
    ProgressBar loadingIndicator = rootView.findViewById(R.id.loading_indicator);
    if (loadingIndicator == null) {
      throw missing(rootView, R.id.loading_indicator);
    }
    ScrollView scrollview = rootView.findViewById(R.id.scrollview);
    if (scrollview == null) {
      throw missing(rootView, R.id.scrollview);
    }
    // The footer button group is found under the id sticky_container, and it is the last view
    // checked.
    FooterConfirmationButtonsGroup stickyContainer = rootView.findViewById(R.id.sticky_container);
    if (stickyContainer == null) {
      throw missing(rootView, R.id.sticky_container);
    }
    // Reached only when all six views were found, which is why every field can be marked NonNull.
    return new FragmentFeedbackConsentBinding(rootView, containerActionBadge, feedbackInfoIcon, linkTv, loadingIndicator, scrollview, stickyContainer);
  }

  private static NullPointerException missing(View rootView, int id) {
    // getResourceName gives the "package:id/name" form of the id for the message, and it throws
    // Resources.NotFoundException for an id that is not a resource.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
