/*
 * Event subclass that carries a mutable BarcodeErrorEventDetail in detail.
 */
package io.dcloud.uniapp.runtime

class BarcodeErrorEvent(type: String, detail: BarcodeErrorEventDetail) : Event(type) {
    var detail: BarcodeErrorEventDetail = detail
}
