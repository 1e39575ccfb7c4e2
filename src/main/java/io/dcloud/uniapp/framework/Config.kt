/*
 * Mutable holder for app settings; strings start empty, maps start as new empty Maps, and tabBar
 * starts null.
 */
package io.dcloud.uniapp.framework

import io.dcloud.uts.Map

class Config{
    var tabBar: Map<String, Any?>? = null
    var realEntryPagePath: String = ""
    var entryPagePath: String = ""
    var globalStyle: Map<String, Any> = Map()
    var conditionUrl: String = ""

    var uniIdRouter: Map<String, Any> = Map()
}
