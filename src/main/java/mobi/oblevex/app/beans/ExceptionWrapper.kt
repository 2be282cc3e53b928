package mobi.oblevex.app.beans

/**
 * Interface Exception Wrapper
 */
data class ExceptionWrapper (val msg: String = "ErrorUnknown", val code: Int = 0): RuntimeException(msg)
