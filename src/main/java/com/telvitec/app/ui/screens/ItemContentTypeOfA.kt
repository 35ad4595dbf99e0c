/*
 * Maps a list position to the content type of the item there.
 */
package com.telvitec.app.ui.screens

class ItemContentTypeOfA(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(
        position: Int,
    ) = contentType(items[position])
}
