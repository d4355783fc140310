// Stand-in for Google Play services' Task: a task that is complete when it is handed out.
package com.google.android.gms.tasks

/**
 * Always complete, unlike a real Task, whose getResult throws until it is.
 */
class Task<T>(private val value: T) {
    fun isComplete() = true

    fun isCanceled() = false

    fun getException(): Exception? = null

    fun getResult() = value
}
