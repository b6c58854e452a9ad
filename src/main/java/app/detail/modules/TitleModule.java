/*
 * A title-only row for the modular widget framework. It builds a TestMenuItemViewHolder and, on
 * bind, sets the title with a left title padding and hides the subtitle. The title is fixed at
 * construction.
 */
package app.detail.modules;

import app.ui.holder.TestMenuItemViewHolder;

import app.resources.DimenResources;

import android.content.res.Resources;
import android.view.View;

import hu.sydator.commons.widgets.modular.ModuleView;
import hu.sydator.commons.widgets.modular.Module;

public class TitleModule
    extends Module<TestMenuItemViewHolder> {

  public final String title;

  public TitleModule(String title) {
    this.title = title;
  }

  @Override
  public void onBindViewHolder(TestMenuItemViewHolder viewHolder) {
    Resources res = viewHolder.getContext().getResources();
    viewHolder.itemView.setPadding(res.getDimensionPixelOffset(DimenResources.testing_screen_title_padding), 0, 0, 0);
    viewHolder.title.setText(this.title);
    // The subtitle is hidden on every bind, whatever the holder showed before.
    viewHolder.subtitle.setVisibility(View.GONE);
  }

  @Override
  public TestMenuItemViewHolder onCreateViewHolder(ModuleView moduleView) {
    return new TestMenuItemViewHolder(moduleView);
  }
}
