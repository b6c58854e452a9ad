/*
 * Template flags: by default there are no custom collapsed or expanded templates and the backup
 * template re-renders.
 */
package app.push

data class RichPushTemplateState(
    val hasCustomCollapsedTemplate: Boolean = false,
    val hasCustomExpandedTemplate: Boolean = false,
    val shouldReRenderBackupTemplate: Boolean = true,
)
