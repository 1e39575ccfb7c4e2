// Stand-in for the host runtime's sticky views: a header view and the section it belongs to.
package io.dcloud.uniapp.ui.view.sticky

interface IStickySection

interface IStickyHeader {
    var stickySection: IStickySection?
}
