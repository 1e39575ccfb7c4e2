/*
 * Plain mutable holder for an error's type, numeric code and message.
 */
package io.dcloud.uniapp.runtime

class BarcodeErrorEventDetail(var type: String, var code: Number, var message: String)
