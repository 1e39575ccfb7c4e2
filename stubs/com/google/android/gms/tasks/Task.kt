// Stand-in for Play services' Task (not served here): a result or a failure that is known when the
// task is made, handed to the listeners as they are added.
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, private val failure: Exception?) {
    /**
     * Calls the listener at once; Play services posts it to the main thread.
     */
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        failure?.let(listener)
        return this
    }

    companion object {
        fun <T> of(work: () -> T): Task<T> = try {
            Task(work(), null)
        } catch (e: Exception) {
            Task(null, e)
        }
    }
}
