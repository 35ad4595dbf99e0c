/*
 * Maps a position to the key of the item at that index.
 */
package com.telvitec.app.ui.screens

class ItemKeyOfB(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(
        position: Int,
    ) = key(items[position])
}
