package mobi.oblevex.app.ui.adapters

import android.util.Log
import android.widget.ImageView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import mobi.oblevex.app.beans.PhotoMedia
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop

class LocalMediaAdapter(
    peekAndPop: PeekAndPop,
    size: Int,
    listener: BaseMediaAdapter.Listener,
) :
    BaseMediaAdapter(peekAndPop, size,listener) {

    override fun loadImage(photo: ImageView, deviceImage: PhotoMedia) {
        Log.d("hhhggg",deviceImage.toString())
        // `fit()` waits for the view to be measured and scales to its size, and `centerCrop()`
        // fills the square tile.
        Picasso.get().load(getThumbnailUrl(deviceImage)).centerCrop().fit().into(photo,object : Callback{
            override fun onSuccess() {

            }

            override fun onError(e: Exception?) {
            }
        })
    }

    override fun getThumbnailUrl(deviceImage: PhotoMedia): String{
        return "file://"+deviceImage.path
    }
    override fun getOriginalUrl(deviceImage: PhotoMedia): String{
        return "file://"+deviceImage.path
    }

}
