/*
 * Callbacks for an item click with its position and action, and for cancelling.
 */
package mobi.oblevex.app.ui.fragments

interface Listener {
    fun onItemClicked(position: Int, action: Int)
    fun onCancelled()
}
