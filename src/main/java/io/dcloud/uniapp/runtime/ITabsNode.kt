/*
 * Tab container node. Items are added by page id or as nodes, selection switches by page id and
 * index, and the tab bar's visibility, style, items, badges and red dots change through option
 * maps.
 */
package io.dcloud.uniapp.runtime

interface ITabsNode : INode {
    fun appendItem(pageId: String)

    fun appendItem(itemNode: INode)

    var currentItemId: String
    val isTabBarVisible: Boolean
     fun switchSelect(pageId: String, index: Int)
     fun showTabBar(op: Map<String, Any?>)
     fun hideTabBar(op: Map<String, Any?>)
     fun setTabBarStyle(op: Map<String, Any?>)
     fun setTabBarItem(op: Map<String, Any?>)
     fun setTabBarBadge(op: Map<String, Any?>)
     fun removeTabBarBadge(op: Map<String, Any?>)
     fun showTabBarRedDot(op: Map<String, Any?>)
     fun hideTabBarRedDot(op: Map<String, Any?>)
     fun initTabBar(style: Map<String, Any?>)
    /**
     * Takes the custom bar node and a direction string.
     */
    fun appendCustomTabBar(tabBar: INode,direction: String)
}
