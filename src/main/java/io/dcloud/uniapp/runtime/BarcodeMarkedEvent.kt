/*
 * Event subclass that carries a mutable BarcodeMarkedEventDetail in detail.
 */
package io.dcloud.uniapp.runtime

class BarcodeMarkedEvent(type: String, detail: BarcodeMarkedEventDetail) : Event(type) {
    var detail: BarcodeMarkedEventDetail = detail
}
