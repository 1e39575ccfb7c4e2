/*
 * Contract for the set of live pages: list them, find one by id, read the topPage, create a page
 * from a url, id and style, and show, hide or close a given page. findPageById may return null.
 */
package io.dcloud.uniapp.runtime

interface IPageManager {
    fun getAllPages(): List<IPage>

    fun findPageById(pageId: String): IPage?
    fun onPageClose(pageId: String, pageUrl: String)

    val topPage: IPage
    fun createPage(pageUrl: String, pageId: String, pageStyle: Map<String, Any?>): IPage

    fun showPage(page: IPage, options: Map<String, Any>, callback: () -> Unit = {})

    fun hidePage(page: IPage, options: Map<String, Any>)

    fun closePage(page: IPage, options: Map<String, Any>, callback: () -> Unit = {})

    /**
     * The callback takes the url first and the id second, the reverse of the order in onPageClose.
     */
    fun setPageCloseCallback(callback: (pageUrl: String, pageId: String) -> Unit)
    fun destroy()
}
