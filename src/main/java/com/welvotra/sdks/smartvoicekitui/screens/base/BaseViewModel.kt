package com.welvotra.sdks.smartvoicekitui.screens.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * The kit's view models: the application, and the subscriptions disposed when the view model is
 * cleared.
 */
open class BaseViewModel(val app: Application) : AndroidViewModel(app) {

    val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
