/*
 * Shared base for the app's ViewModels. It holds the repository, a CompositeDisposable and a Realm
 * instance opened at construction. onCleared disposes every subscription that subclasses added and
 * closes the Realm, so neither can be used after that.
 */
package mobi.oblevex.app.models.wm

import androidx.lifecycle.ViewModel
import com.mixpanel.android.mpmetrics.MixpanelAPI
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import javax.inject.Inject
import mobi.oblevex.app.repo.DataRepo
import org.json.JSONObject

open class BaseViewModel : ViewModel() {
    @Inject
    lateinit var repository: DataRepo

    protected var mixpanel: MixpanelAPI? = null
    protected var subscription: CompositeDisposable = CompositeDisposable()
    protected var realm: Realm = Realm.getDefaultInstance()

    override fun onCleared() {
        super.onCleared()
        subscription.dispose()
        realm.close()
    }

    /**
     * Does nothing while mixpanel is null.
     */
    protected fun trackMixPanel(event: String) {
        mixpanel?.track(event)
    }

    protected fun trackMixPanel(event: String, props: JSONObject) {
        mixpanel?.track(event, props)
    }

}
