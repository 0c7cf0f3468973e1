/*
 * Base ViewModel that exposes the state of network calls to observers through LiveData fields for
 * loading, error text, connectivity text and token expiry. onNetworkCallStart shows the loader and
 * clears old error text. onNetworkCallFinish hides the loader. Thrown errors go through
 * onNetworkResponseError, and failed server statuses go through onStatusFailed. onCleared disposes
 * the one stored subscription.
 */
package com.bribeno.android.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bribeno.android.network.NetworkApi
import com.bribeno.android.services.PreferenceHelper

import io.reactivex.disposables.Disposable

import java.io.IOException

import retrofit2.HttpException

abstract class BaseVM : ViewModel() {
    val apiService = NetworkApi.create()
    /**
     * Only one disposable is held, and onCleared disposes whatever is stored here when the
     * ViewModel is cleared.
     */
    var subscription: Disposable? = null


    val loadingVisibility: MutableLiveData<Boolean> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    val noInternetMessage: MutableLiveData<String> = MutableLiveData()
    val isTokenExpired: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Read from PreferenceHelper on every access rather than cached; the !! makes access throw a
     * NullPointerException when no token is stored.
     */
    val token: String
        get() = PreferenceHelper.userToken!!
    val userId: String
        get() = PreferenceHelper.userId!!

    /**
     * Gives observers a defined false for the loader and the expiry flag before any call runs.
     */
    init {
        loadingVisibility.value = false
        isTokenExpired.value = false
    }

    fun onNetworkCallStart(requireLoader: Boolean = true) {
        if (requireLoader) loadingVisibility.value = true
        errorMessage.value = null
    }

    fun onNetworkCallFinish() {
        loadingVisibility.value = false
    }

    fun onNetworkResponseError(error: Throwable) {
        // IOException maps to a connectivity message and any HttpException maps to a server
        // message; any other Throwable leaves errorMessage untouched.
        when (error) {
            is IOException -> errorMessage.value = "Please check your internet connection"
            is HttpException -> {
                when (error.code()) {
                    400 -> {
                        errorMessage.value = "Server Error. Please try After Some Time."
                    }
                    else -> {
                        errorMessage.value = "Server Error. Please try After Some Time."
                    }
                }
                error.printStackTrace()
            }
        }
    }

    fun onStatusFailed(error: Any?) {
        // Matches on the toString text, so a null error becomes "null" and is posted to
        // errorMessage.
        if (error.toString().contains("Token expired")) {
            isTokenExpired.value = true
        } else {
            errorMessage.value = error.toString()
        }
    }

    fun onStatusSuccess(message: String) {
        // Success text shares errorMessage with failures, so observers of that field receive both.
        errorMessage.value = message
    }

    override fun onCleared() {
        super.onCleared()
        subscription?.dispose()
    }
}
