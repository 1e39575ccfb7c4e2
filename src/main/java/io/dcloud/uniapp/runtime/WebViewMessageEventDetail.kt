/*
 * Holds an optional map as data and, for JSON output, returns it wrapped in a UTSJSONObject.
 */
package io.dcloud.uniapp.runtime

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.json.JsonSelf

class WebViewMessageEventDetail(
    var data: Map<String, Any>?): JsonSelf{
    override fun toJSON(): Any {
        return UTSJSONObject(this.data)
    }
}
