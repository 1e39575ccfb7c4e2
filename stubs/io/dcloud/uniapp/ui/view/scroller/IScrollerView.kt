// Stand-in for the host runtime's scroller view: the size of its scrolled content in px.
package io.dcloud.uniapp.ui.view.scroller

interface IScrollerView {
    val scrollWidth: Int
    val scrollHeight: Int
}
