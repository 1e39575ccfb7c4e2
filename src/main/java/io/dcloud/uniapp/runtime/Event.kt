/*
 * Base event with a type, bubbling and cancel flags, a creation timestamp and optional target
 * nodes. stopPropagation sets a private flag that isStopPropagation reports, and nothing here
 * clears it. toJSON writes the type, then adds each target only when it is non-null.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.json.JsonSelf

//uni-app内置Event
open class Event(type: String) : JsonSelf {

    open var type: String = type
    open var cancelable: Boolean = false
    open var bubbles: Boolean = false
    /**
     * Set once, at construction, from the wall clock in milliseconds.
     */
    val timeStamp = System.currentTimeMillis()
    var target: INode? = null
    var currentTarget: INode? = null

    private var isStopPropagation = false
    fun stopPropagation() {
        this.isStopPropagation = true
    }

    fun isStopPropagation(): Boolean {
        return isStopPropagation
    }

    /**
     * Only an exact true turns a flag on, so a missing or null key leaves it false.
     */
    constructor(type: String, eventInit: UTSJSONObject) : this(type) {
        this.bubbles = eventInit.getBoolean("bubbles") == true
        this.cancelable = eventInit.getBoolean("cancelable") == true
    }

    open fun preventDefault() {

    }

    override fun toJSON(): UTSJSONObject {
        val map = UTSJSONObject()
        map.set("type", this.type)
        if (this.target != null) {
            map.set("target", target)
        }
        if (this.currentTarget != null) {
            map.set("currentTarget", currentTarget)
        }
        return map
    }

}
