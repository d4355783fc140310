// Stand-in for the maker's e-mail account helpers.
package com.microblink.digital.internal

import com.microblink.digital.Account

object Accounts {
    fun filterNonImap(accounts: List<Account>) = accounts.filter { it.imap }

    fun provider(account: Account) = account.provider
}
