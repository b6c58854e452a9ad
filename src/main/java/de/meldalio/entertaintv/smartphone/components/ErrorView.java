/*
 * Shows a reusable error panel with an icon, title, body and two action buttons, inflated into a
 * FrameLayout. Construction fills in localized defaults and wires the second button to exit.
 * Chained setters, each returning this, then override the icon, texts, labels and listeners.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.entertaintv.smartphone.utils.LocalizedText;

import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.StringResources;

import app.core3.ViewUtils;

public class ErrorView extends FrameLayout {
  protected ImageView imageViewIcon;
  protected TextView textViewBody;
  protected TextView textViewTitle;
  protected Button buttonAction1;
  protected Button buttonAction2;

  /**
   * setAction1 and setAction2 treat this label value as a request to hide the button; the text is
   * still set on the hidden button.
   */
  public static final String ACTION_DISABLED = "#DISABLED#";
  private static final String mtvErrorCode = "1000000";

  /**
   * Every constructor chains down to the four-argument one, which does all inflation and sets the
   * defaults.
   */
  public ErrorView(Context context) {
    this(context, null);
  }

  public Button getButtonAction1() {
    return buttonAction1;
  }

  public Button getButtonAction2() {
    return buttonAction2;
  }

  public ImageView getImageViewIcon() {
    return imageViewIcon;
  }

  public TextView getTextViewBody() {
    return textViewBody;
  }

  public TextView getTextViewTitle() {
    return textViewTitle;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    if (visibility == VISIBLE) {
      LocalizedText.getUserText(mtvErrorCode);
    }
  }

  public ErrorView setAction1(String action) {
    buttonAction1.setText(action);
    buttonAction1.setVisibility(ACTION_DISABLED.equals(action) ? GONE : VISIBLE);

    return this;
  }

  public ErrorView setAction2(String action) {
    buttonAction2.setText(action);
    buttonAction2.setVisibility(ACTION_DISABLED.equals(action) ? GONE : VISIBLE);

    return this;
  }

  public ErrorView setActions(OnClickListener action1Listener, OnClickListener action2Listener) {
    buttonAction1.setOnClickListener(action1Listener);
    buttonAction2.setOnClickListener(action2Listener);

    return this;
  }

  public ErrorView setBody(String body) {
    textViewBody.setText(body);

    return this;
  }

  /**
   * Ids of zero or less keep whatever icon the layout or an earlier call set.
   */
  public ErrorView setIcon(int iconResId) {
    if (iconResId > 0) {
      imageViewIcon.setImageResource(iconResId);
    }

    return this;
  }

  /**
   * Applies all four texts in one call; either action label may be ACTION_DISABLED.
   */
  public ErrorView setText(String title, String body, String action1, String action2) {
    setTitle(title);

    setBody(body);

    setAction1(action1);
    setAction2(action2);

    return this;
  }

  public ErrorView setTitle(String title) {
    textViewTitle.setText(title);

    return this;
  }

  public ErrorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    LayoutInflater.from(context).inflate(LayoutIds.view_error, this);

    imageViewIcon = findViewById(ViewIds.imageViewIcon);
    textViewBody = findViewById(ViewIds.textViewBody);
    textViewTitle = findViewById(ViewIds.textViewTitle);
    buttonAction1 = findViewById(ViewIds.buttonAction1);
    buttonAction2 = findViewById(ViewIds.buttonAction2);

    // Defaults are applied at construction, so a view with no further setup already shows a
    // generic error with retry and exit labels.
    setText(
        LocalizedText.getResourceText(StringResources.common_error),
        LocalizedText.getUserTextInternal(mtvErrorCode, false),
        LocalizedText.getResourceText(StringResources.generic_error_screen_try_again),
        LocalizedText.getResourceText(StringResources.generic_error_screen_exit_app));

    // Exit finishes this activity and the ones below it that share its affinity; setActions
    // replaces this listener.
    buttonAction2.setOnClickListener(v -> ViewUtils.findActivity(getContext()).finishAffinity());
  }
}
