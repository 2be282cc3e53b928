/*
 * Serves as the single app-wide data source, passing every network call to NetHelper and every
 * database call to DatabaseHelper without changing arguments or results. The four collaborators
 * arrive through the injected constructor and are held in lateinit fields, so they must be set
 * before any method runs. Media clearing is the only operation moved to a background thread,
 * through a one-thread executor.
 */
package mobi.oblevex.app.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import com.google.gson.Gson
import io.reactivex.Observable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import mobi.oblevex.app.beans.IBaseListener
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.beans.PhotoMedia
import mobi.oblevex.app.repo.db.DatabaseHelper
import mobi.oblevex.app.repo.net.ActivateCouponBody
import mobi.oblevex.app.repo.net.ActivateCouponResponse
import mobi.oblevex.app.repo.net.CreateUserBody
import mobi.oblevex.app.repo.net.CreateUserResponse
import mobi.oblevex.app.repo.net.GetCouponBody
import mobi.oblevex.app.repo.net.GetCouponResponse
import mobi.oblevex.app.repo.net.NetHelper
import mobi.oblevex.app.repo.net.ValidateCouponBody
import mobi.oblevex.app.repo.net.ValidateCouponResponse

@Singleton
class AppDataRepo() : DataRepo {

    /**
     * Holds up to five threads, which are kept alive once started.
     */
    private val networkIo: ExecutorService = Executors.newFixedThreadPool(5)
    /**
     * A single thread runs clear tasks one at a time, in the order they were submitted.
     */
    private val diskIo: ExecutorService = Executors.newSingleThreadExecutor()

    private lateinit var context: Context
    private lateinit var gson: Gson
    private lateinit var netHelper: NetHelper
    private lateinit var dbHelper: DatabaseHelper

    /**
     * Only this constructor fills the fields, so an instance made with the bare no-argument
     * constructor throws on the first field access.
     */
    @Inject
    constructor(context: Context, gson: Gson, netHelper: NetHelper, dbHelper: DatabaseHelper) : this() {
        this.context = context
        this.gson = gson
        this.netHelper = netHelper
        this.dbHelper = dbHelper
    }


    override fun getAppContext(): Context {
        return context
    }

    /**
     * Returns at once and clears on diskIo, so callers must not expect the clearing to be done
     * when this returns; the callback is passed on unchanged, null included.
     */
    override fun clearMediaData(callback: IBaseListener<Any>?) {
        diskIo.execute {
            clearPhotos(callback)
        }
    }

    override fun activateCoupon(body: ActivateCouponBody): Observable<ActivateCouponResponse> {
        return netHelper.activateCoupon(body)
    }

    override fun validateCoupon(body: ValidateCouponBody): Observable<ValidateCouponResponse> {
        return netHelper.validateCoupon(body)
    }

    override fun getCoupon(body: GetCouponBody): Observable<GetCouponResponse> {
        return netHelper.getCoupon(body)
    }

    override fun createUser(body: CreateUserBody): Observable<CreateUserResponse> {
        return netHelper.createUser(body)
    }

    override fun getFoldersLive(): LiveData<List<PhotoFolder>> {
        return dbHelper.getFoldersLive()
    }

    override fun getPhotosLive(path: String): LiveData<List<PhotoMedia>> {
        return dbHelper.getPhotosLive(path)
    }

    override fun getPhotosPaged(path: String): DataSource.Factory<Int, PhotoMedia> {
        return dbHelper.getPhotosPaged(path)
    }

    override fun getAllPhotosPaged(): DataSource.Factory<Int, PhotoMedia> {
        return dbHelper.getAllPhotosPaged()
    }

    override fun addPhoto(media: PhotoMedia) {
        dbHelper.addPhoto(media)
    }

    override fun addFolders(folders: List<PhotoFolder>) {
        dbHelper.addFolders(folders)
    }

    /**
     * Unlike clearMediaData, this runs the clear on the calling thread.
     */
    override fun clearPhotos(callback: IBaseListener<Any>?) {
        dbHelper.clearPhotos(callback)
    }
}
