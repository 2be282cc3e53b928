/*
 * Sends one create-user request keyed by the installation id and reports through three LiveData
 * fields: progress while the call runs, created on success, and error with the server's or the
 * transport's message.
 */
package mobi.oblevex.app.models.wm

import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import mobi.oblevex.app.repo.DataRepo
import mobi.oblevex.app.repo.net.CreateUserBody
import mobi.oblevex.app.utils.AppMetaData
import mobi.oblevex.app.utils.request

/**
 * Sign-up: makes the backend user of this install from the e-mail and names.
 */
class SignUpViewModel
@Inject constructor(repository: DataRepo) : BaseViewModel() {

    val progress = MutableLiveData<Boolean>()
    val error = MutableLiveData<String>()
    val created = MutableLiveData<Boolean>()

    init {
        this.repository = repository
    }

    fun createUser(email: String, firstName: String?, lastName: String?) {
        progress.value = true
        subscription.add(repository.createUser(CreateUserBody(AppMetaData(repository.getAppContext()).getInstallationUUID(),
                email, firstName, lastName))
                .request({
                    progress.value = false
                    // A reply counts as success only when it carries no error message; a null and
                    // an empty message both mean the user was created.
                    if (it.error_message.isNullOrEmpty()) created.value = true
                    else error.value = it.error_message
                }, {
                    progress.value = false
                    error.value = it.msg
                }))
    }
}
