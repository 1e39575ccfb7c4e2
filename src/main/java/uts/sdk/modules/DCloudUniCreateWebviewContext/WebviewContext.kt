package uts.sdk.modules.DCloudUniCreateWebviewContext

/**
 * Controls one web-view: history, loading and script evaluation.
 */
interface WebviewContext {
    fun back()
    fun forward()
    fun reload()
    fun stop()
    /**
     * Runs the given script in the page loaded in the web-view.
     */
    fun evalJS(js: String)
}
