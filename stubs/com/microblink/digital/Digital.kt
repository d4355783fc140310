// Stand-in for the maker's e-mail SDK: providers, and mailboxes that a test or the example links.
package com.microblink.digital

import android.content.Context
import com.google.android.gms.tasks.Task
import com.microblink.core.InitializeCallback
import kotlin.concurrent.thread

class AuthenticationException(message: String) : Exception(message)

enum class Provider(private val id: Int) {
    GMAIL(101), OUTLOOK(102), YAHOO(103);

    fun id() = id

    companion object {
        fun getFromId(id: Int) = values().firstOrNull { it.id == id }
    }
}

data class Account(val provider: Provider, val email: String, val imap: Boolean = true)

data class ScrapeResults(val email: String)

class ImapClient(context: Context, callback: InitializeCallback) {
    init {
        thread {
            Thread.sleep(100)
            callback.onComplete()
        }
    }

    fun setPushNotificationId(id: String) {}

    fun accounts() = Task(linked.toList())

    fun remoteMessages(account: Account) = Task(ScrapeResults(account.email))

    companion object {
        val linked = mutableListOf<Account>()
    }
}
