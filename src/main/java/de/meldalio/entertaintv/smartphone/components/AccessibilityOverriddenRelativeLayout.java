/*
 * Relative layout that lets callers replace or extend the text spoken for it. Custom text replaces
 * the children's text entirely, while appended text follows it. In both cases the event's texts
 * are joined with ", " and stored as the content description, with "  |  " separators turned into
 * commas. Custom text wins when both are set.
 */
package de.meldalio.entertaintv.smartphone.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import de.meldalio.entertaintv.services.util.Joiner;

import hu.sydator.commons.widgets.RelativeLayoutForegroundSelector;

public class AccessibilityOverriddenRelativeLayout extends RelativeLayoutForegroundSelector {

  private String customAccessibilityText;
  private String appendedAccessibilityText;

  public AccessibilityOverriddenRelativeLayout(Context context) {
    super(context);
  }

  public AccessibilityOverriddenRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AccessibilityOverriddenRelativeLayout(Context context, AttributeSet attrs,
          int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void setFinalContentDescription(final AccessibilityEvent event) {
    // Example: texts "Movie  |  2h" and "HD" join to "Movie  |  2h, HD", which becomes "Movie, 2h,
    // HD".
    final String text = Joiner.join(event.getText(), ", ", txt -> txt);
    setContentDescription(text.replace("  |  ", ", "));
  }

  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    // super is not called here, so the children's text is never collected.
    if (customAccessibilityText != null) {
      event.getText().add(customAccessibilityText);
      setFinalContentDescription(event);
    } else if (appendedAccessibilityText != null) {
      super.dispatchPopulateAccessibilityEvent(event);
      event.getText().add(appendedAccessibilityText);
      setFinalContentDescription(event);
    } else {
      return super.dispatchPopulateAccessibilityEvent(event);
    }
    // Both overriding branches return false and leave the computed content description on the
    // view.
    return false;
  }

  /**
   * Set some accessibility text, it will process what you provide and put into the
   * accessibility event
   *
   * @param text text to append
   */
  public void setAppendedAccessibilityText(String text) {
    appendedAccessibilityText = text;
  }

  /**
   * Passing null falls back to appended text or default behaviour.
   */
  public void setCustomAccessibilityText(String text) {
    this.customAccessibilityText = text;
  }
}
