/*
 * Title module that shows a description using the detail info layout, tagged with a fixed tag.
 */
package ui.details;

import app.modules.TitleModule;

import app.resources.LayoutIds;

public class DetailDescriptionView extends TitleModule {

    public DetailDescriptionView(String title) {
        super(title);
        this.layoutId = LayoutIds.detail_info_content;
        setTag("tag_detail_description_text");
    }

}
