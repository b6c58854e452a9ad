/*
 * Requests microphone access and then phone-state access, and runs the caller's callback only once
 * both are granted. Requests and dialogs go through the host Activity or Fragment kept from the
 * constructor's context. A granted RECORD_AUDIO result starts the phone-state request. A permanent
 * microphone denial shows a dialog pointing to the app settings. The first phone-state denial is
 * recorded in preferences and shows a dialog offering to ask again, so later denials end quietly.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder.handlers

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.welvotra.sdks.smartvoicekitaudiorecorder.R
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.extensions.createDialogFromActivity
import com.welvotra.sdks.smartvoicekitcommons.extensions.createDialogFromFragment
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.GrantResult
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.Permission
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.SvkPermissionResult
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.askPermissionsFromActivity
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.askPermissionsFromFragment
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.rationale.RationaleHandler
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.rationale.alertDialogRationaleHandlerFromActivity
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.rationale.alertDialogRationaleHandlerFromFragment
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.rationale.showPermanentlyDeniedDialogFromActivity
import com.welvotra.sdks.smartvoicekitcommons.permissions.new_.rationale.showPermanentlyDeniedDialogFromFragment
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitcommons.utils.PreferenceStore

internal class AudioRecordingPermissionsHandler(private val context: Context) {
    /**
     * Host for system requests and dialogs; it is set only when the constructor's context is an
     * AppCompatActivity.
     */
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    /**
     * If neither host is set, every public call falls through both let branches and does nothing,
     * so onGrantedCallback never runs.
     */
    init {
        if (context is AppCompatActivity) {
            activity = context as Activity
        }

        if (context is Fragment) {
            fragment = context
        }
    }

    companion object {
        private val recordAudioPermission = arrayOf(Manifest.permission.RECORD_AUDIO)

        private val readPhoneStatePermission = arrayOf(Manifest.permission.READ_PHONE_STATE)

        private val requiredPermissions = recordAudioPermission+readPhoneStatePermission
    }

    /**
     * Prefers the fragment, then the activity. It returns null when neither is set, and the
     * request then goes ahead with no rationale handler. The handler receives the permission and
     * the resolved message string.
     */
    private fun createRationaleHandler(
        permission: Permission,
        message: Int
    ): RationaleHandler? {
        return fragment?.let {
            alertDialogRationaleHandlerFromFragment(it, R.string.permission_denied, SdkConfig.AppSettings.dialogTheme()) {
                onPermission(permission, it.getString(message))
            }
        } ?: activity?.let {
            alertDialogRationaleHandlerFromActivity(it, R.string.permission_denied, SdkConfig.AppSettings.dialogTheme()) {
                onPermission(permission, it.getString(message))
            }
        }
    }

    private fun handleRecordAudioPermissionResult(
        result: SvkPermissionResult,
        onGrantedCallback: () -> Unit
    ) {
        // Only GRANTED continues the chain. A plain DENIED falls into the else branch and ends
        // with no callback, leaving any explanation to the rationale handler.
        when (result.grantResultFor(Permission.RECORD_AUDIO)) {
            GrantResult.GRANTED -> { onGrantedCallback() }
            // The resolved record-audio display name is formatted into the settings message. This
            // branch prefers the fragment, then the activity.
            GrantResult.PERMANENTLY_DENIED -> {
                fragment?.let {
                    it.showPermanentlyDeniedDialogFromFragment(
                            context.getString(R.string.permission_denied),
                            context.getString(
                                    R.string.permission_denied_allow_from_settings,
                                    context.getString(R.string.permission_nice_name_record_audio)
                            )
                    )
                } ?: activity?.let {
                    it.showPermanentlyDeniedDialogFromActivity(
                            context.getString(R.string.permission_denied),
                            context.getString(
                                R.string.permission_denied_allow_from_settings,
                                context.getString(R.string.permission_nice_name_record_audio)
                            )
                    )
                }
            }
            else -> ExhaustiveWhenHandler.doNothing()
        }
    }

    /**
     * Receives the flag value read before the request was made, so a denial can be told apart from
     * one recorded by an earlier call.
     */
    private fun handleReadPhoneStatePermissionDeniedResult(
            wasPreviouslyDenied: Boolean,
            onGrantedCallback: () -> Unit
    ) {
        // The explanation dialog is only shown on the first denial
        if (!wasPreviouslyDenied) {
            // The flag is written before the dialog shows, so any later
            // askForReadPhoneStatePermission call reads true. For example, on the first denial
            // false is read, the flag is set and the dialog appears. If the user taps positive and
            // denies again, true is read, nothing is shown and the callback never runs.
            PreferenceStore.put(
                    PreferenceStore.getPreferences(context.applicationContext),
                    "SVK_PERMISSION_READ_PHONE_STATE_DENIED",
                    true
            )

            // The dialog cannot be dismissed by tapping outside it. The negative button ends the
            // flow without calling onGrantedCallback. This branch prefers the activity, then the
            // fragment.
            activity?.let {
                it.createDialogFromActivity(
                        context.getString(R.string.permission_denied),
                        context.getString(R.string.permission_denied_message_phone_state),
                        context.getString(R.string.permission_dialog_rational_button_positive),
                        context.getString(R.string.permission_dialog_rational_button_negative),
                        positive = { askForReadPhoneStatePermission(onGrantedCallback) },
                        isCancellable = false,
                        theme = SdkConfig.AppSettings.dialogTheme()
                ).show()
            } ?: fragment?.let {
                it.createDialogFromFragment(
                        context.getString(R.string.permission_denied),
                        context.getString(R.string.permission_denied_message_phone_state),
                        context.getString(R.string.permission_dialog_rational_button_positive),
                        context.getString(R.string.permission_dialog_rational_button_negative),
                        positive = { askForReadPhoneStatePermission(onGrantedCallback) },
                        isCancellable = false,
                        theme = SdkConfig.AppSettings.dialogTheme()
                ).show()
            }
        }
    }

    /**
     * Public entry point. The callback passed here runs only after RECORD_AUDIO and then
     * READ_PHONE_STATE are both granted.
     */
    fun askForRecordAudioPermission(onGrantedCallback: () -> Unit) {
        val handler = createRationaleHandler(
                permission = Permission.RECORD_AUDIO,
                message = R.string.permission_denied_message_record_audio
        )

        // The activity is tried first. Any rationale is passed only with this request, not with
        // the phone-state one.
        activity?.let {
            it.askPermissionsFromActivity(Permission.RECORD_AUDIO, rationaleHandler = handler) { result ->
                handleRecordAudioPermissionResult(result) {
                    // This call chains the second permission request instead of calling
                    // onGrantedCallback directly.
                    askForReadPhoneStatePermission(onGrantedCallback)
                }
            }
        } ?: fragment?.let {
            it.askPermissionsFromFragment(Permission.RECORD_AUDIO, rationaleHandler = handler) { result ->
                handleRecordAudioPermissionResult(result) { askForReadPhoneStatePermission(onGrantedCallback) }
            }
        }
    }

    fun askForReadPhoneStatePermission(onGrantedCallback: () -> Unit) {
        // The flag is read before the request starts, so the result lambda sees the stored state
        // as it was at request time.
        val wasPreviouslyDenied = PreferenceStore
                .getPreferences(context.applicationContext)
                .getBoolean("SVK_PERMISSION_READ_PHONE_STATE_DENIED", false)

        activity?.let {
            it.askPermissionsFromActivity(Permission.READ_PHONE_STATE) { result ->
                when (result.grantResultFor(Permission.READ_PHONE_STATE)) {
                    GrantResult.GRANTED -> { onGrantedCallback() }
                    // Outcomes other than GRANTED and DENIED, such as PERMANENTLY_DENIED, hit the
                    // empty else branch, so there is no dialog and no callback.
                    GrantResult.DENIED -> {
                        handleReadPhoneStatePermissionDeniedResult(wasPreviouslyDenied, onGrantedCallback)
                    }
                    else -> {}
                }
            }
        } ?: fragment?.let {
            // This mirrors the activity branch and runs only when no activity is set.
            it.askPermissionsFromFragment(Permission.READ_PHONE_STATE) { result ->
                when (result.grantResultFor(Permission.READ_PHONE_STATE)) {
                    GrantResult.GRANTED -> { onGrantedCallback() }
                    GrantResult.DENIED -> {
                        handleReadPhoneStatePermissionDeniedResult(wasPreviouslyDenied, onGrantedCallback)
                    }
                    else -> {}
                }
            }
        }
    }
}
