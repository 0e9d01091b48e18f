package com.zallelor.android.base_helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's view models: holds their requests' subscriptions, disposed with the view model,
 * and reports loading and errors to the screen that observes them.
 */
open class BaseViewModel : ViewModel() {

    /**
     * Add each request's subscription here; all of them are disposed in onCleared.
     */
    val disposable = CompositeDisposable()

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    private val errorData = MutableLiveData<String>()
    val error: LiveData<String> = errorData

    fun showLoading() {
        // LiveData.value must be set on the main thread, so showLoading, hideLoading and hasError
        // must be called from there.
        loadingData.value = true
    }

    fun hideLoading() {
        loadingData.value = false
    }

    /**
     * A null message, as from a reply without a body, is shown as an empty text.
     */
    fun hasError(message: String?) {
        errorData.value = message ?: ""
    }

    override fun onCleared() {
        // Disposed first, so no request result reaches a view model that is being cleared.
        disposable.dispose()
        super.onCleared()
    }
}
