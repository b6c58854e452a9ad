/*
 * Shows a two-part rounded badge: init inflates left and right text views into this layout, sets a
 * rounded background and clips the children to its outline. Each side's text, background and text
 * colour are set independently. Empty text hides that side, and isEmpty is true only when both
 * sides have no text.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;

public class DetailTypeBadgeView extends RelativeLayout {
  private TextView textViewLeft;
  private TextView textViewRight;

  public DetailTypeBadgeView(Context context) {
    super(context);

    init();
  }

  public DetailTypeBadgeView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  public DetailTypeBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(LayoutIds.detail_type_badge, this, true);

    textViewLeft = findViewById(ViewIds.textViewLeft);
    textViewRight = findViewById(ViewIds.textViewRight);

    setBackgroundResource(DrawableIds.rounded_rect_3dp);

    // Clipping to the outline makes the coloured side backgrounds follow the rounded corners.
    setClipToOutline(true);
  }

  public boolean isEmpty() {
    return TextUtils.isEmpty(textViewLeft.getText()) && TextUtils.isEmpty(textViewRight.getText());
  }

  /**
   * Sets a background resource, while the text colour setters resolve their id as a colour through
   * ContextCompat.
   */
  public void setLeftColorResId(int resId) {
    textViewLeft.setBackgroundResource(resId);
  }

  public void setLeftText(String s) {
    textViewLeft.setText(s);
    // Null or empty text hides the side entirely, so it takes no space.
    textViewLeft.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
  }

  public void setLeftTextColorResId(int resId) {
    textViewLeft.setTextColor(ContextCompat.getColor(getContext(), resId));
  }

  public void setRightColorResId(int resId) {
    textViewRight.setBackgroundResource(resId);
  }

  public void setRightText(String s) {
    textViewRight.setText(s);
    textViewRight.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
  }

  public void setRightTextColorResId(int resId) {
    textViewRight.setTextColor(ContextCompat.getColor(getContext(), resId));
  }
}
