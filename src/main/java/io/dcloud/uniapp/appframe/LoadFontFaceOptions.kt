/*
 * Font-load request holding optional family and source strings, plus optional success, fail and
 * complete callbacks.
 */
package io.dcloud.uniapp.appframe

data class LoadFontFaceOptions(
    var family: String? = null,
    var source: String? = null,
    var success: ((result: Any?) -> Unit)? = null,
    var fail: ((e: LoadFontFaceFail) -> Unit)? = null,
    var complete: ((e: Any?) -> Unit)? = null
)
