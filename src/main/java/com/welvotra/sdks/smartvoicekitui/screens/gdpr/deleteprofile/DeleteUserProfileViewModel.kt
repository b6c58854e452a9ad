package com.welvotra.sdks.smartvoicekitui.screens.gdpr.deleteprofile

import androidx.lifecycle.ViewModel
import com.welvotra.sdks.smartvoicekitui.gdpr.UserAgreement

/**
 * Deletes the user's profile through UserAgreement; the callbacks run on the main thread.
 */
internal class DeleteUserProfileViewModel : ViewModel() {

    fun deleteProfile(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        UserAgreement.deleteProfile(object : UserAgreement.DeleteProfileCallback {
            override fun onDeleteCompleted() = onSuccess()

            override fun onDeleteFailed(error: Throwable) = onError(error)
        })
    }
}
