/*
 * Inflates or binds the fragment_code layout, a ScrollView whose subtree must hold one
 * EntryConversationView, three copy buttons and seven TextViews, and stores each in a public final
 * field. bind resolves them by id in a fixed order, and the first id not found ends binding with a
 * NullPointerException, so later views are not checked. Callers then read the fields directly;
 * nothing here sets text or listeners.
 */
package com.welvotra.sdks.smartvoicekitui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.welvotra.sdks.smartvoicekitui.R;
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView;

/**
 * View binding of layout/fragment_code.xml, written by hand: the build has no view binding generator.
 */
public final class FragmentCodeBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, whose return type is narrowed from View to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * A view class from the widgets library; bind needs it under R.id.conversation_view.
   */
  @NonNull
  public final EntryConversationView conversationView;

  @NonNull
  public final Button copyCardButton;

  @NonNull
  public final Button copyRequestButton;

  @NonNull
  public final Button copyResponseButton;

  @NonNull
  public final TextView tvAnswerType;

  @NonNull
  public final TextView tvCard;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvRequest;

  @NonNull
  public final TextView tvResponse;

  @NonNull
  public final TextView tvSkill;

  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling it.
   */
  private FragmentCodeBinding(@NonNull ScrollView rootView, @NonNull EntryConversationView conversationView, @NonNull Button copyCardButton, @NonNull Button copyRequestButton, @NonNull Button copyResponseButton, @NonNull TextView tvAnswerType, @NonNull TextView tvCard, @NonNull TextView tvDeviceId, @NonNull TextView tvDeviceName, @NonNull TextView tvRequest, @NonNull TextView tvResponse, @NonNull TextView tvSkill) {
    this.rootView = rootView;
    this.conversationView = conversationView;
    this.copyCardButton = copyCardButton;
    this.copyRequestButton = copyRequestButton;
    this.copyResponseButton = copyResponseButton;
    this.tvAnswerType = tvAnswerType;
    this.tvCard = tvCard;
    this.tvDeviceId = tvDeviceId;
    this.tvDeviceName = tvDeviceName;
    this.tvRequest = tvRequest;
    this.tvResponse = tvResponse;
    this.tvSkill = tvSkill;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take the parent's layout params without being added;
    // addView then attaches it only on request, and a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCodeBinding bind(@NonNull View view) {
    // The cast throws ClassCastException unless the view is a ScrollView, so bind fits only this
    // layout's root.
    ScrollView rootView = (ScrollView) view;
    // findViewById is generic, so each result is cast to the declared type; a view of another
    // class under the same id throws ClassCastException here instead of the NullPointerException
    // below.
    EntryConversationView conversationView = rootView.findViewById(R.id.conversation_view);
    if (conversationView == null) {
      throw missing(rootView, R.id.conversation_view);
    }
    Button copyCardButton = rootView.findViewById(R.id.copy_card_button);
    if (copyCardButton == null) {
      throw missing(rootView, R.id.copy_card_button);
    }
    Button copyRequestButton = rootView.findViewById(R.id.copy_request_button);
    if (copyRequestButton == null) {
      throw missing(rootView, R.id.copy_request_button);
    }
    Button copyResponseButton = rootView.findViewById(R.id.copy_response_button);
    if (copyResponseButton == null) {
      throw missing(rootView, R.id.copy_response_button);
    }
    TextView tvAnswerType = rootView.findViewById(R.id.tv_answer_type);
    if (tvAnswerType == null) {
      throw missing(rootView, R.id.tv_answer_type);
    }
    TextView tvCard = rootView.findViewById(R.id.tv_card);
    if (tvCard == null) {
      throw missing(rootView, R.id.tv_card);
    }
    TextView tvDeviceId = rootView.findViewById(R.id.tv_device_id);
    if (tvDeviceId == null) {
      throw missing(rootView, R.id.tv_device_id);
    }
    TextView tvDeviceName = rootView.findViewById(R.id.tv_device_name);
    if (tvDeviceName == null) {
      throw missing(rootView, R.id.tv_device_name);
    }
    TextView tvRequest = rootView.findViewById(R.id.tv_request);
    if (tvRequest == null) {
      throw missing(rootView, R.id.tv_request);
    }
    TextView tvResponse = rootView.findViewById(R.id.tv_response);
    if (tvResponse == null) {
      throw missing(rootView, R.id.tv_response);
    }
    TextView tvSkill = rootView.findViewById(R.id.tv_skill);
    if (tvSkill == null) {
      throw missing(rootView, R.id.tv_skill);
    }
    // Reached only when all eleven lookups succeeded; arguments must follow the constructor's
    // parameter order, since seven of them are TextViews and a swap would still compile.
    return new FragmentCodeBinding(rootView, conversationView, copyCardButton, copyRequestButton, copyResponseButton, tvAnswerType, tvCard, tvDeviceId, tvDeviceName, tvRequest, tvResponse, tvSkill);
  }

  private static NullPointerException missing(View rootView, int id) {
    // getResourceName turns the int id into its resource name for the message, so the failure
    // shows which id is missing rather than a bare number.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
