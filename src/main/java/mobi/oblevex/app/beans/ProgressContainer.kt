package mobi.oblevex.app.beans

/**
 * Progress Bar Container
 */
data class ProgressContainer(
        /**
         * Indicates whether the progress should be visible
         */
        val show: Boolean = true,
        /**
         * Custom progress message resource
         */
        val res: Int? = null
)
