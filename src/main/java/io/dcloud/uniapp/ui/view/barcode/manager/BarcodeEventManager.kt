/*
 * Forwards scanner events to one registered handler per event kind. Each setter replaces any
 * earlier handler. sendEvent dispatches by type code and does nothing for unknown codes or
 * handlers that are not set.
 */
package io.dcloud.uniapp.ui.view.barcode.manager

object BarcodeEventManager {
    const val EVENT_TYPE_ON_MARKED = 1
    const val EVENT_TYPE_ON_ERROR = 2
    const val EVENT_TYPE_ON_FINISHED = 3
    private var onMarked: ((Map<String, Any>?) -> Unit)? = null
    private var onError: ((Map<String, Any>?) -> Unit)? = null
    private var onFinished: (() -> Unit)? = null

    fun setOnMarkedCallback(callback: (Map<String, Any>?) -> Unit) {
        onMarked = callback
    }

    fun setOnErrorCallback(callback: (Map<String, Any>?) -> Unit) {
        onError = callback
    }

    fun setOnFinishedCallback(callback: () -> Unit) {
        onFinished = callback
    }

    /**
     * For marked and error events, data that is not a Map reaches the callback as null. Finished
     * events ignore data.
     */
    fun sendEvent(type: Int, data: Any? = null) {
        when(type) {
            EVENT_TYPE_ON_MARKED -> {
                onMarked?.invoke(data as? Map<String, Any>)
            }
            EVENT_TYPE_ON_ERROR -> {
                onError?.invoke(data as? Map<String, Any>)
            }
            EVENT_TYPE_ON_FINISHED -> {
                onFinished?.invoke()
            }
        }
    }
}
