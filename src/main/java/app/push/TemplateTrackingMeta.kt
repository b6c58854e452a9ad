package app.push

/**
 * data holder for template information and tracking
 */class TemplateTrackingMeta(
    val templateName: String,
    val cardId: Int,
    val widgetId: Int,
) {

    /**
     * Quotes templateName so empty or space-padded names stay visible in output.
     */
    override fun toString(): String {
        return "TemplateTrackingMeta(" +
            "templateName='$templateName', " +
            "cardId=$cardId, " +
            "widgetId=$widgetId)"
    }
}
