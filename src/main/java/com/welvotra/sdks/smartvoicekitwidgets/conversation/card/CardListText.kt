package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import com.welvotra.sdks.smartvoicekitwidgets.R

/**
 * A card's list items, one a line.
 */
fun List<String?>.joinItems(): String = filterNotNull().joinToString("\n")

/**
 * The line below a list that shows only its first maxItems items: how many more there are; null
 * when all of them show.
 */
fun formatItems(items: List<String?>, maxItems: Int = 25, context: Context): String? =
    if (items.size > maxItems) context.getString(R.string.svk_card_list_more_items, items.size - maxItems) else null
