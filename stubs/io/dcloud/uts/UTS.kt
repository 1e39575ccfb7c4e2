// Stand-in for the host runtime's script library (io.dcloud.uts): the collections, number operators,
// console, callback wrapper and activity access that the project's code calls.
package io.dcloud.uts

import android.app.Activity

open class Map<K, V> : LinkedHashMap<K, V>()

open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    operator fun get(index: Number): E = get(index.toInt())

    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }
}

fun <T> utsArrayOf(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

fun <K, V> utsMapOf(vararg pairs: Pair<K, V>): Map<K, V> = Map<K, V>().apply { putAll(pairs) }

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.minus(other: Number): Number =
    if (this is Int && other is Int) this - other else toDouble() - other.toDouble()

/** Holds one listener; invoke hands it the argument and returns its result. */
class UniCallbackWrapper(val callback: Function<*>) {
    @Suppress("UNCHECKED_CAST")
    fun invoke(arg: Any?): Any? = (callback as (Any?) -> Any?).invoke(arg)
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

object UTSAndroid {
    /** The host activity, set by the page host when it is created. */
    internal var activity: Activity? = null

    fun getUniActivity(): Activity? = activity
}
