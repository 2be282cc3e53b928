package mobi.oblevex.app.beans

/**
 * Container for all the network operations states
 */
data class NetworkState private constructor(val status: Status, val msg: String? = null) {
    /**
     * The constructor is private, so states come only from these members; only error() sets msg,
     * which may be null.
     */
    companion object {
        /**
         * Operation Finished successfully
         */
        val LOADED = NetworkState(Status.SUCCESS)
        /**
         * Operation Loading
         */
        val LOADING = NetworkState(Status.RUNNING)
        /**
         * Operation Finished with an error
         */
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }
}
