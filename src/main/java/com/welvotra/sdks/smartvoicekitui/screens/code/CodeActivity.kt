/*
 * Shows a single conversation entry on its own screen by hosting CodeFragment below a toolbar.
 * createIntent turns the entry into a Gson JSON string stored under "ENTRY_EXTRA". onCreate then
 * passes the whole extras bundle to the fragment as its arguments, and the fragment reads the
 * entry back from that same key. The toolbar overrides give BaseActivity the views that
 * setupToolbar uses.
 */
package com.welvotra.sdks.smartvoicekitui.screens.code

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.showToast
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.ActivityCodeBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseActivity
import kotlin.LazyThreadSafetyMode
import kotlin.lazy
import android.widget.TextView

class CodeActivity : BaseActivity() {

    /**
     * Built on first access with no locking, on the main thread, so setContentView and the toolbar
     * getters all share this one instance.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityCodeBinding.inflate(layoutInflater) }

    override fun getToolbar(): Toolbar = binding.toolbar.customToolbar

    override fun getToolbarTitle(): String = getString(R.string.messageCode_toolbar_title)

    override fun getTitleView(): TextView = binding.toolbar.toolbarTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupToolbar()

        // Checks only that some extras exist, not that "ENTRY_EXTRA" is among them; with no
        // extras, no fragment is added and only a toast appears.
        if (null != intent.extras) {
            val transaction = supportFragmentManager.beginTransaction()
            // The extras are passed unchanged, so the fragment gets the "ENTRY_EXTRA" key that
            // createIntent wrote.
            transaction.replace(R.id.fragment, CodeFragment.newInstance(intent.extras!!))
            transaction.commit()
        } else {
            showToast(this, "Failed to read entry")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        // Returns true for every item, so all menu selections are consumed here; only home leads
        // to back navigation.
        return true
    }

    companion object {
        fun createIntent(context: Context, conversationEntry: ConversationEntry): Intent {
            // The entry travels as a JSON string; the key must match the one CodeFragment reads.
            val entry: String = Gson().toJson(conversationEntry, ConversationEntry::class.java)
            val intent = Intent(context, CodeActivity::class.java)
            intent.putExtra("ENTRY_EXTRA", entry)
            return intent
        }
    }

}
