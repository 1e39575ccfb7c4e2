// Stand-in for the host runtime's list view: the size of its scrolled content in px.
package io.dcloud.uniapp.ui.view.list

interface IListView {
    val scrollWidth: Int
    val scrollHeight: Int
}
