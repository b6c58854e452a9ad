/*
 * Gives typed access to the root LinearLayout of fragment_feedback and five views under it: a body
 * container, a list, a title, a loading indicator and the footer button group. inflate creates the
 * view tree without attaching it, attaches it only on request, and then calls bind. bind finds
 * each child by id in a fixed order and throws a NullPointerException naming the first missing
 * one, so a binding never holds a null field. The root is fixed at construction and returned
 * unchanged by getRoot.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;
import com.welvotra.sdks.smartvoicekitwidgets.FooterConfirmationButtonsGroup;

/**
 * View binding of layout/fragment_feedback.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentFeedbackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout containerBody;

  @NonNull
  public final FooterConfirmationButtonsGroup footer;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final RecyclerView rvFeedback;

  @NonNull
  public final TextView title;

  /**
   * Private, and reached only from bind once all five children have been found.
   */
  private FragmentFeedbackBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout containerBody, @NonNull FooterConfirmationButtonsGroup footer, @NonNull ProgressBar loadingIndicator, @NonNull RecyclerView rvFeedback, @NonNull TextView title) {
    this.rootView = rootView;
    this.containerBody = containerBody;
    this.footer = footer;
    this.loadingIndicator = loadingIndicator;
    this.rvFeedback = rvFeedback;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the call returns the layout root rather than the parent, because
    // bind casts that root to LinearLayout.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    // Attaching is a separate step, and it needs a non-null parent when the flag is true, since
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackBinding bind(@NonNull View view) {
    // Throws ClassCastException unless the view passed in is the LinearLayout at the root of this
    // layout.
    LinearLayout rootView = (LinearLayout) view;
    // The lookups run in the order container_body, footer, loading_indicator, rv_feedback, title,
    // and they stop at the first absence. For example, if both footer and title are missing, only
    // footer appears in the exception.
    FrameLayout containerBody = rootView.findViewById(R.id.container_body);
    if (containerBody == null) {
      throw missing(rootView, R.id.container_body);
    }
    FooterConfirmationButtonsGroup footer = rootView.findViewById(R.id.footer);
    if (footer == null) {
      throw missing(rootView, R.id.footer);
    }
    ProgressBar loadingIndicator = rootView.findViewById(R.id.loading_indicator);
    if (loadingIndicator == null) {
      throw missing(rootView, R.id.loading_indicator);
    }
    // The list is found by id like the other views and is not set up here; adapter and layout
    // manager are left to the caller.
    RecyclerView rvFeedback = rootView.findViewById(R.id.rv_feedback);
    if (rvFeedback == null) {
      throw missing(rootView, R.id.rv_feedback);
    }
    TextView title = rootView.findViewById(R.id.title);
    if (title == null) {
      throw missing(rootView, R.id.title);
    }
    // Reached only when all five lookups returned non-null views.
    return new FragmentFeedbackBinding(rootView, containerBody, footer, loadingIndicator, rvFeedback, title);
  }

  private static NullPointerException missing(View rootView, int id) {
    // Builds the exception with the id's full resource name, such as one ending in
    // ":id/rv_feedback", rather than its integer value.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
