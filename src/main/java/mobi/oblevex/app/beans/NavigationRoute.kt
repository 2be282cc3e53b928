package mobi.oblevex.app.beans

/**
 * Available navigation routes
 */
enum class NavigationRoute {
    /**
     * Leads to Statistics
     */
    STAT
}
