/*
 * Abstract event that carries scroll deltas; each subclass implements consumed, which takes x and
 * y amounts.
 */
package io.dcloud.uniapp.runtime

abstract class NestedPreScrollEvent(type: String, deltaX: Number, deltaY: Number) : Event(type) {
    val deltaX = deltaX
    val deltaY = deltaY
    abstract fun consumed(x: Number, y: Number)
}
