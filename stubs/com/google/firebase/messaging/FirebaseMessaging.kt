// Stand-in for Firebase Cloud Messaging: this install's registration token, made once.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * A random UUID, not a real FCM registration token.
     */
    val token = Task<String?>(UUID.randomUUID().toString())

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
