/*
 * Keeps the name, roles and results texts plus the background and cover images of the
 * module_cast_header layout. Each reference is found once by id on itemView after the superclass
 * call, and binding code sets their content later.
 */
package app.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import hu.sydator.commons.widgets.modular.ModuleView;

import module.adapter.ModuleAdapter;

public class CastHeaderViewHolder extends ModuleAdapter.ModuleViewHolder {
    public final TextView name;
    public final TextView roles;
    public final TextView results;
    public final ImageView background;
    public final ImageView coverImage;

    public CastHeaderViewHolder(ModuleView moduleView) {
        super(moduleView, LayoutIds.module_cast_header);
        this.name = itemView.findViewById(ViewIds.textViewName);
        this.roles = itemView.findViewById(ViewIds.textViewRoles);
        this.results = itemView.findViewById(ViewIds.textViewResults);
        this.background = itemView.findViewById(ViewIds.imageViewBackground);
        this.coverImage = itemView.findViewById(ViewIds.imageViewCover);
    }
}
