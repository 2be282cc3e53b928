/*
 * Joins the network and database contracts, adding access to the app Context and a clear whose
 * callback defaults to null.
 */
package mobi.oblevex.app.repo

import android.content.Context
import mobi.oblevex.app.beans.IBaseListener
import mobi.oblevex.app.repo.db.DatabaseHelper
import mobi.oblevex.app.repo.net.NetHelper

interface DataRepo : NetHelper, DatabaseHelper {

    fun getAppContext(): Context

    fun clearMediaData(callback: IBaseListener<Any>? = null)
}
