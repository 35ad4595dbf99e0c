/*
 * Key function that ignores its item and always returns null.
 */
package com.telvitec.app.ui.screens

object NullItemKeyA : (Any) -> Nothing? {
    override fun invoke(
        item: Any,
    ) = null
}
