/*
 * A clickable list row for the modular widget framework: onCreateViewHolder builds a
 * TestMenuItemViewHolder, and onBindViewHolder sets the click listener, a left padding, the title
 * and the subtitle. The subtitle view is hidden when the subtitle is null or empty, so the
 * two-argument constructor gives a title-only row.
 */
package app.detail.modules;

import app.ui.holder.TestMenuItemViewHolder;

import app.resources.DimenResources;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class ActionTextModule
    extends Module<TestMenuItemViewHolder> {
  private String title;
  private String subtitle;
  private View.OnClickListener clickListener;

  public ActionTextModule(String title,
      View.OnClickListener clickListener) {
    // Passes a null subtitle, which onBindViewHolder turns into a hidden subtitle view.
    this(title, null, clickListener);
  }

  public ActionTextModule(String title, String subtitle,
      View.OnClickListener clickListener) {
    this.title = title;
    this.subtitle = subtitle;
    this.clickListener = clickListener;
  }

  @Override
  public void onBindViewHolder(TestMenuItemViewHolder viewHolder) {
    Resources res = viewHolder.getContext().getResources();
    viewHolder.itemView.setOnClickListener(clickListener);
    viewHolder.itemView.setPadding(res.getDimensionPixelOffset(DimenResources.testing_screen_item_padding), 0, 0, 0);
    viewHolder.title.setText(this.title);
    viewHolder.subtitle.setText(this.subtitle);
    viewHolder.subtitle.setVisibility(TextUtils
        .isEmpty(this.subtitle) ? View.GONE : View.VISIBLE);
  }

  @Override
  public TestMenuItemViewHolder onCreateViewHolder(ModuleView moduleView) {
    return new TestMenuItemViewHolder(moduleView);
  }

  /**
   * Despite the parameter name, this replaces the title, and the new text appears only on the next
   * bind.
   */
  public void setTitle(String subTitle) {
    this.title = subTitle;
  }
}
