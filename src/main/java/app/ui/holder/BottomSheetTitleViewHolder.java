/*
 * Keeps the title text, close icon, logo and bottom separator of the module_bottom_sheet_title
 * layout. Each reference is resolved once in the constructor by id from itemView and then left for
 * binding code to fill.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class BottomSheetTitleViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final TextView title;
    public final ImageView closeIcon;
    public final ImageView logo;
    public final View separator;

    public BottomSheetTitleViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_bottom_sheet_title);
        this.title = itemView.findViewById(ViewIds.textViewTitle);
        this.closeIcon = itemView.findViewById(ViewIds.imageViewClose);
        this.logo = itemView.findViewById(ViewIds.imageViewLogo);
        this.separator = itemView.findViewById(ViewIds.bottomSeparator);
    }
}
