/*
 * Injectable ViewModel that only assigns the constructor-supplied repository to the inherited
 * field.
 */
package mobi.oblevex.app.models.wm

import javax.inject.Inject
import mobi.oblevex.app.repo.DataRepo

class EmailAuthViewModel
@Inject constructor(repository: DataRepo) : BaseViewModel() {

    init {
        this.repository = repository
    }


}
