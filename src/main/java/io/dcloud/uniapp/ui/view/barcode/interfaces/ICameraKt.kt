/*
 * Declares an internal class with no members or behaviour.
 */
package io.dcloud.uniapp.ui.view.barcode.interfaces

internal class ICameraKt {
}
