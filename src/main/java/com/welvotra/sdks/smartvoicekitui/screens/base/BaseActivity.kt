/*
 * Serves as the base for the kit's screens. onCreate sets the kit theme before super.onCreate, can
 * lock the screen to portrait, attaches the activity to ConversationEntryController and ties
 * autoDisposable to the lifecycle. checkPermissions hands the request to PermissionChecker and
 * responds to whichever state it reports: it asks the system, shows a rationale dialog, sends the
 * user to app settings, or runs the callback. While resumed, the activity listens on RxBus for
 * EventRecreate and restarts itself. Subclasses supply the toolbar, title view and title text, and
 * must call setupToolbar themselves.
 */
package com.welvotra.sdks.smartvoicekitui.screens.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.welvotra.sdks.smartvoicekitcommons.extensions.showDialog
import com.welvotra.sdks.smartvoicekitcommons.permissions.PermissionRequester
import com.welvotra.sdks.smartvoicekitcommons.permissions.checker.PermissionCheckListener
import com.welvotra.sdks.smartvoicekitcommons.permissions.checker.PermissionChecker
import com.welvotra.sdks.smartvoicekitcommons.rx.AutoDisposable
import com.welvotra.sdks.smartvoicekitcommons.rx.EventRecreate
import com.welvotra.sdks.smartvoicekitcommons.rx.RxBus
import com.welvotra.sdks.smartvoicekitcommons.rx.addTo
import com.welvotra.sdks.smartvoicekitcommons.utils.PreferenceStore
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.SmartVoiceKitUi
import com.welvotra.sdks.smartvoicekitui.controllers.ConversationEntryController

abstract class BaseActivity : AppCompatActivity(), PermissionRequester {

    /**
     * Holds RxBus subscriptions, such as the one made in onResume, and is bound to the lifecycle
     * in onCreate.
     */
    private val autoDisposable = AutoDisposable()
    private val themeApplier = ConversationEntryController
    private val prefs by lazy { PreferenceStore.sharedPreferences(applicationContext) }

    /**
     * setupToolbar calls this twice, so it should return the same view each time.
     */
    abstract fun getToolbar(): Toolbar

    abstract fun getTitleView(): TextView

    abstract fun getToolbarTitle(): String

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate, or views inflated afterwards use the
        // manifest theme.
        applyTheme()
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Read from resources, so resource qualifiers can switch the portrait lock on or off.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        themeApplier.attach(this)
        autoDisposable.bind(lifecycle)
    }

    override fun checkPermissions(
        context: Context, permissions: Array<String>, permissionNiceName: String,
        requestCode: Int, permissionDeniedMessage: String, callback: (() -> Unit)?
    ) {
        // onRequest asks the system directly, onRationale explains and then re-asks,
        // onPermanentlyDenied can only point to settings, and onGranted runs callback; if callback
        // is null, a grant does nothing.
        PermissionChecker.check(context, permissions, object : PermissionCheckListener {
            override fun onRequest() {
                // The outcome comes back through the activity's permission-result callback under
                // this requestCode.
                requestPermissions(permissions, requestCode)
            }

            override fun onRationale() {
                val title = getString(R.string.permission_denied)
                showPermissionRationale(title, permissionDeniedMessage, permissions, requestCode)
            }

            override fun onPermanentlyDenied() {
                val title = getString(R.string.permission_denied)
                // permissionNiceName is filled into the string's format argument, e.g. a name such
                // as "Microphone".
                val msg = getString(R.string.permission_denied_allow_from_settings, permissionNiceName)
                dialogForSettings(title, msg)
            }

            override fun onGranted() {
                callback?.invoke()
            }
        })
    }

    /**
     * The first action lambda repeats the same request with the same requestCode; the other two do
     * nothing.
     */
    protected fun showPermissionRationale(title: String, msg: String, permissions: Array<String>, requestCode: Int) {
        showDialog(
            title,
            msg,
            getString(R.string.permission_dialog_rational_button_positive),
            getString(R.string.permission_dialog_rational_button_negative),
            null,
            { requestPermissions(permissions, requestCode) },
            {},
            {},
            false
        ).show()
    }

    protected fun dialogForSettings(title: String, msg: String) {
        showDialog(
            title,
            msg,
            getString(R.string.permission_go_to_settings_dialog_button_positive),
            getString(R.string.permission_go_to_settings_dialog_button_negative),
            null,
            { openAppSettings() },
            {},
            {},
            false
        ).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, so no menu item reaches other handlers; only home also
        // triggers back navigation.
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // Restart this activity without transition animations when a recreate event is posted.
        RxBus.listen(EventRecreate::class.java).subscribe {
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }.addTo(autoDisposable)
    }

    /**
     * Runs before super.onCreate, so overrides must not touch views.
     */
    open fun applyTheme() {
        setTheme(SmartVoiceKitUi.themeResId)
    }

    /**
     * Not called from onCreate; call it after the layout is set, because getToolbar needs the
     * inflated view.
     */
    open fun setupToolbar() {
        setSupportActionBar(getToolbar())
        getToolbar().setNavigationOnClickListener { onBackPressed() }
        // The built-in title and home/up affordances are hidden; the title is shown in
        // getTitleView and the navigation click still goes back.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(null)
        getTitleView().text = getToolbarTitle()
    }

    private fun openAppSettings() {
        // The "package:" URI points the details settings screen at this app.
        val uri: Uri = Uri.parse("package:$packageName")
        val settingsIntent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = uri
        }
        startActivity(settingsIntent)
    }

}
