/*
 * Reports a click on a list item by its position.
 */
package pk.brarira.callback

interface RecyclerViewCallback {

    fun onListItemClicked(position: Int)
}
