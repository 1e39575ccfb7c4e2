// Stand-in for the host runtime's app frame: a type that the page interface names.
package io.dcloud.uniapp.appframe.common

class PageEventHelper
