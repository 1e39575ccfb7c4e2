// Stand-in for the host runtime's script library: UTSJSONObject and JSON.stringify.
package io.dcloud.uts

import io.dcloud.uts.json.JsonSelf

open class UTSJSONObject() {
    internal val values = LinkedHashMap<String, Any?>()

    constructor(map: kotlin.collections.Map<String, Any?>?) : this() {
        map?.let { values.putAll(it) }
    }

    /** A key that was never set is read from the field of that name, as object literals declare them. */
    open operator fun get(key: String): Any? {
        if (values.containsKey(key)) return values[key]
        return try {
            javaClass.getDeclaredField(key).run {
                isAccessible = true
                get(this@UTSJSONObject)
            }
        } catch (e: NoSuchFieldException) {
            null
        }
    }

    open operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun getBoolean(key: String): Boolean? = get(key) as? Boolean
}

object JSON {
    /**
     * A NaN or infinite number is written as NaN or Infinity here, where JavaScript's
     * JSON.stringify writes null.
     */
    fun stringify(value: Any?): String = when (value) {
        null -> "null"
        is JsonSelf -> stringify(value.toJSON())
        is UTSJSONObject -> stringify(value.values)
        is kotlin.collections.Map<*, *> -> value.entries.joinToString(",", "{", "}") { quote(it.key.toString()) + ":" + stringify(it.value) }
        is Iterable<*> -> value.joinToString(",", "[", "]") { stringify(it) }
        is Double -> if (value % 1 == 0.0 && !value.isInfinite()) value.toLong().toString() else value.toString()
        is Number, is Boolean -> value.toString()
        else -> quote(value.toString())
    }

    private fun quote(text: String) = buildString {
        append('"')
        for (c in text) {
            when {
                c == '"' || c == '\\' -> append('\\').append(c)
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
        }
        append('"')
    }
}
