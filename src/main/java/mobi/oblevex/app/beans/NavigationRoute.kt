package mobi.oblevex.app.beans

/**
 * Available navigation routes
 */
enum class NavigationRout {
    /**
     * Leads to Statistics
     */
    STAT
}
