// Stand-in for the host runtime's flexbox layout style: the edges a padding is set on.
package io.dcloud.uniapp.dom.flexbox

class FlexNodeStyle {
    enum class Edge { EDGE_LEFT, EDGE_TOP, EDGE_RIGHT, EDGE_BOTTOM }
}
