/*
 * Error passed to the font-load fail callback; its subject defaults to uni-loadFontFace, and
 * subject, code and message are forwarded to UniError.
 */
package io.dcloud.uniapp.appframe

import io.dcloud.uniapp.UniError

data class LoadFontFaceFail(
    override var errSubject: String = "uni-loadFontFace", override var errCode: Number,
    override var errMsg: String
) : UniError(errSubject, errCode, errMsg)
