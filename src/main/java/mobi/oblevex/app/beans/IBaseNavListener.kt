package mobi.oblevex.app.beans

/**
 * Generic interface for navigation (Click) listener
 */
interface IBaseNavListener{
    /**
     * id is optional and untyped, so each receiver reads it per route.
     */
    fun onViewClick(route: NavigationRoute, id: Any? = null)
}
