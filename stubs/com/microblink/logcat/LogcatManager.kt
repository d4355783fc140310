// Stand-in for the maker's logger: writes to android.util.Log.
package com.microblink.logcat

import android.util.Log

object LogcatManager {
    fun event() = Event

    object Event {
        fun debug(message: () -> String) = Log.d("Messaging", message())

        fun exception(throwable: () -> Throwable) = throwable().let { Log.e("Messaging", it.message, it) }
    }
}
