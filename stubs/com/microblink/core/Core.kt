// Stand-in for the maker's core SDK: its callback, its results and a sign-in that a test or the example sets.
package com.microblink.core

import android.content.Context

interface InitializeCallback {
    fun onComplete()

    fun onException(throwable: Throwable)
}

data class ScanResults(val orderNumber: String)

class AccessToken(private val uid: Long) {
    fun uid() = uid
}

class AccessTokenManager private constructor() {
    var signedIn: AccessToken? = null

    fun currentAccessToken() = signedIn

    companion object {
        private val instance = AccessTokenManager()

        fun getInstance(context: Context) = instance
    }
}
