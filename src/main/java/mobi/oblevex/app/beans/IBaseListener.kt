package mobi.oblevex.app.beans

/**
 * Generic interface - single type of event listener
 */
 interface IBaseListener<T>{
     /**
      * Called once per delivered result of type T.
      */
     fun onResult(result: T)
}
