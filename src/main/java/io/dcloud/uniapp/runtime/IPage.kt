/*
 * Contract for one page hosted in a UniPageActivity. A page owns an IDocument, an optional
 * navigation bar and tabs node, loaded fonts, and layout and render timing figures. Listeners for
 * page, resize, navigation-bar, scroll and web-view message events each return a
 * UniCallbackWrapper that removeEventListener accepts. show, hide, close and destroy drive
 * visibility and teardown, and callers can write the isDestroy and isChild flags.
 */
package io.dcloud.uniapp.runtime

import android.graphics.Typeface
import android.view.View
import io.dcloud.uniapp.appframe.LoadFontFaceOptions
import io.dcloud.uniapp.appframe.ViewToTempFilePathOptions
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import io.dcloud.uniapp.appframe.common.PageEventHelper
import io.dcloud.uniapp.interfaces.INodeData
import io.dcloud.uts.UniCallbackWrapper

interface IPage {
    /**
     * Two page kinds; the type property reports which one this page is.
     */
    enum class Type {
        DEFALUT,
        POPUP
    }

    var pageActivity: UniPageActivity

    var pageUrl: String

    val document: IDocument

    val type: Type

    val pageId: String

    val navigationBar: INavigationBar?

    fun startRender(callback: () -> Unit = {})

    /**
     * key is an Int code, sent along with any number of nullable params.
     */
    fun dispatchActivityState(key: Int, vararg params: Any?)

    fun dispatchPageEvent(event: String, data: PageEvent)

    var isDestroy: Boolean
    var isChild: Boolean

    var tabsNode: ITabsNode?

    var animDuration: Long

    var animationOption: Map<String, Any>
    
    /**
     * Unlike addEventListener, this listener always gets a PageEvent rather than a subtype T
     * chosen by the caller.
     */
    fun addPageEventListener(event: String, listener: (PageEvent) -> Unit): UniCallbackWrapper
    // 注册 addEventListener 事件监听
    fun <T : Event> addEventListener(event: String, listener: (T) -> Unit): UniCallbackWrapper
    //移除监听
    fun removeEventListener(event: String, callbackWrapper: UniCallbackWrapper)
    /**
     * Overload that takes only the wrapper, with no event name.
     */
    fun removeEventListener(callbackWrapper: UniCallbackWrapper)
    /**
     * Both overloads build an IDocument, one from a tag name plus data map and one from INodeData.
     */
    fun createDocument(tagName: String, data: Map<String, Any>): IDocument
    fun createDocument(documentData: INodeData): IDocument

    val pageEventHelper: PageEventHelper
    /**
     * Typefaces keyed by String; loadFontFace takes the options for a new font.
     */
    val fonts: Map<String, Typeface>
    fun loadFontFace(options: LoadFontFaceOptions)

    fun addResizeEventListener(listener: (ResizeEvent) -> Unit): UniCallbackWrapper
    fun addNavigationBarSearchInputClickedListener(listener: (PageEvent) -> Unit): UniCallbackWrapper
    fun addNavigationBarSearchInputChangedListener(listener: (NavigationBarSearchInputEvent) -> Unit): UniCallbackWrapper
    fun addNavigationBarSearchInputConfirmedListener(listener: (NavigationBarSearchInputEvent) -> Unit): UniCallbackWrapper
    fun addNavigationBarButtonTapListener(listener: (NavigationBarButtonTapEvent) -> Unit): UniCallbackWrapper
    fun addPageScrollEventListener(listener: (PageScrollEvent) -> Unit): UniCallbackWrapper
    fun addWebViewServiceMessageEventListener(listener: (WebViewServiceMessageEvent) -> Unit): UniCallbackWrapper

    fun startPullDownRefresh()
    fun stopPullDownRefresh()

    /**
     * Layout and render each expose a total duration, a count, a first duration and a first start
     * time; durations and times are Long and counts are Int.
     */
    val pageLayoutDuration: Long
    val pageLayoutCount:Int
    val firstPageLayoutDuration :Long
    val firstLayoutStartTime :Long
    val pageRenderDuration :Long
    val pageRenderCount:Int
    val firstPageRenderDuration :Long
    val firstRenderStartTime :Long

    /**
     * Nullable here, unlike IDocument.containerView, which is non-null.
     */
    val containerView: View?

    fun show(options: Map<String, Any>, callback: () -> Unit = {})

    fun hide(options: Map<String, Any>)

    /**
     * callback defaults to a no-op, as in show, while hide takes no callback.
     */
    fun close(options: Map<String, Any>, callback: () -> Unit = {})

    fun destroy()

    fun updateStyle(style: Map<String, Any>)

    fun viewToTempFilePath(options: ViewToTempFilePathOptions)
}
