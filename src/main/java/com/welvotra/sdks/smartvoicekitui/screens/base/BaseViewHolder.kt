package com.welvotra.sdks.smartvoicekitui.screens.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the kit's lists that shows one item of type T.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
