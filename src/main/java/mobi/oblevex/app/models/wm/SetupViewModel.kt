package mobi.oblevex.app.models.wm

import androidx.lifecycle.MutableLiveData
import java.io.File
import javax.inject.Inject
import mobi.oblevex.app.R
import mobi.oblevex.app.beans.PreOrder
import mobi.oblevex.app.repo.DataRepo

/**
 * The wall set-up: the current pre-order, which is the first stored one, and the removal of its
 * tiles.
 */
class SetupViewModel
@Inject constructor(repository: DataRepo) : BaseViewModel() {

    val preOrder = MutableLiveData<PreOrder>()
    /**
     * A string resource shown in a progress dialog while positive; 0 hides it.
     */
    val progress = MutableLiveData<Int>()
    /**
     * A string resource shown in an error dialog.
     */
    val error = MutableLiveData<Int>()

    init {
        this.repository = repository
    }

    fun tryGetOrder() {
        preOrder.value = realm.where(PreOrder::class.java).findFirst()
    }

    /**
     * Removes the tile at the position from the stored pre-order, with its cropped copy and, for
     * a downloaded photo, its file.
     */
    fun onDeleteClick(position: Int) {
        val id = preOrder.value?.id ?: return
        progress.value = R.string.checkout_image_delete
        realm.executeTransactionAsync({ bgRealm ->
            val image = bgRealm.where(PreOrder::class.java).equalTo("id", id).findFirst()?.images?.getOrNull(position)
            if (image != null) {
                if (image.isNetwork) File(image.imageData).delete()
                image.croppedImageData?.let { File(it).delete() }
                image.deleteFromRealm()
            }
        }, {
            progress.value = 0
            tryGetOrder()
        }, {
            progress.value = 0
            error.value = R.string.error_general
        })
    }
}
