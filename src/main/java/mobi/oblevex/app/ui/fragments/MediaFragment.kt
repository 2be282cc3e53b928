/*
 * Shows a paged grid of media from a PhotoFolder passed in the arguments under "album_source".
 * onViewCreated runs the base setup first, so viewModel exists, and builds PeekAndPop. It then
 * sizes the grid from the display and calls preLoad. preLoad wires a LocalMediaAdapter whose taps
 * report a stat event and forward to the view model, and a low-resolution tap asks for
 * confirmation first. It then observes the paged media and the selected media, with
 * viewLifecycleOwner as the lifecycle owner.
 */
package mobi.oblevex.app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import mobi.oblevex.app.R
import mobi.oblevex.app.beans.NavigationRoute
import mobi.oblevex.app.beans.PhotoFolder
import mobi.oblevex.app.beans.PhotoMedia
import mobi.oblevex.app.models.wm.MediaViewModel
import mobi.oblevex.app.ui.adapters.BaseMediaAdapter
import mobi.oblevex.app.ui.adapters.LocalMediaAdapter
import mobi.oblevex.app.ui.decorators.GridItemOffset
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop
import mobi.oblevex.app.ui.views.CustomTextView
import mobi.oblevex.app.utils.DisplayUtils

class MediaFragment : BaseFragment<MediaViewModel>() {

    private var peekAndPop: PeekAndPop? = null
    private var spanCount: Int = 3
    private var pos: Int = -1

    companion object {

        /**
         * Getting class name
         */
        val TAG: String = MediaFragment::class.java.simpleName

        /**
         * Media fragment instance creator
         *
         * @param photoFolder album to show
         */
        fun newInstance(photoFolder: PhotoFolder?): MediaFragment {
            // A null folder is stored as is, and preLoad then receives null.
            val bundle = Bundle()
            bundle.putSerializable("album_source", photoFolder)
            return MediaFragment().apply { arguments = bundle }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        peekAndPop = PeekAndPop.Builder(requireActivity())
            .blurBackground(true)
            .vibrateOnHold(true)
            .peekLayout(R.layout.peek_view)
            .parentViewGroupToDisallowTouchEvents(view.findViewById(R.id.album_list))
            .build()
        // The same spanCount feeds the offset decoration, the layout manager and the cell width,
        // so spacing, columns and tile size agree.
        spanCount = DisplayUtils.getAlbumGridSpanCount(requireActivity())
        val offsetDecoration = GridItemOffset(
            requireContext(),
            R.dimen.album_grid_offset, R.dimen.album_grid_offset_all, spanCount
        )
        requireView().findViewById<RecyclerView>(R.id.album_list)?.addItemDecoration(offsetDecoration)
        val gridLayoutManager = GridLayoutManager(requireContext(), spanCount)
        requireView().findViewById<RecyclerView>(R.id.album_list)?.layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.album_list)
            ?.apply {
                addOnScrollListener(object : RecyclerView.OnScrollListener() {})
            }
        val extra = arguments?.getSerializable("album_source")
        // The safe cast yields null when the argument is missing or not a PhotoFolder.
        preLoad(extra as? PhotoFolder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released with the view, and a new one is built in the next onViewCreated.
        peekAndPop?.destroy()
    }

    /**
     * Preparing list data on first load
     */
    private fun preLoad(folder: PhotoFolder?) {
        showEmptyText(true)
        // Not null here because onViewCreated builds peekAndPop before it calls preLoad.
        val peek = peekAndPop!!
        val width = DisplayUtils.getAlbumGridSpanWidth(spanCount, requireActivity())
        val listener = object : BaseMediaAdapter.Listener {
            override fun onPhotoClick(selected: PhotoMedia) {
                // The stat event is sent before the view model handles the tap, so its name
                // follows the item's selected flag as it stands at the moment of the click.
                this@MediaFragment.listener?.onViewClick(
                    NavigationRoute.STAT,
                    if (selected.selected) "P2_Gallery_B_tile_select" else "P2_Gallery_B_tile_deselect"
                )
                viewModel?.onPhotoClick(selected)
            }

            override fun onLowClick(deviceImage: PhotoMedia) {
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(requireContext(), R.style.MyAlertDialogStyle2)
                builder.setTitle(R.string.low_res_dialog_title)
                builder.setMessage(R.string.low_res_dialog)
                builder.setIcon(R.drawable.ic_warning_v)
                builder.setCancelable(true)
                builder.setNegativeButton(R.string.dialog_cancel) { _, _ -> }
                // Confirming sends the image through the same onPhotoClick, so it is reported and
                // selected like a normal tap.
                builder.setPositiveButton(R.string.dialog_select) { _, _ ->
                    onPhotoClick(deviceImage)
                }
                builder.setOnCancelListener {

                }
                val dialog = builder.create()
                // The buttons are styled in the show listener because AlertDialog creates them
                // only when the dialog is shown.
                dialog.setOnShowListener {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.red_btn))
                }
                dialog.show()
            }
        }
        val adapter = LocalMediaAdapter(peek, width, listener)
        requireView().findViewById<RecyclerView>(R.id.album_list)?.adapter = adapter
        // Observing with viewLifecycleOwner removes the observers when the view is destroyed, so a
        // recreated view does not get them twice.
        viewModel
            ?.getMedia(folder)
            ?.observe(viewLifecycleOwner, object : Observer<PagedList<PhotoMedia>> {
                override fun onChanged(data: PagedList<PhotoMedia>?) {
                    // If submitList throws, the screen falls back to the empty text. Otherwise the
                    // list is shown, even when the page holds nothing.
                    try {
                        adapter.submitList(data)
                        showEmptyText(false)
                    } catch (e: Exception) {
                        showEmptyText(true)
                    }
                }
            })
        viewModel?.selectedMedia?.observe(viewLifecycleOwner, object : Observer<List<PhotoMedia>> {
            override fun onChanged(t: List<PhotoMedia>?) {
                t?.run {
                    // Posting runs setSelected on a later main-thread pass through the list's
                    // queue, not inside the LiveData callback.
                    requireView().findViewById<RecyclerView>(R.id.album_list)?.post {
                        adapter.setSelected(map { it.path }.toMutableList())
                    }
                }
            }
        })
    }

    /**
     * Both states hide the progress bar. Exceptions, such as requireView failing after the view is
     * gone, are ignored.
     */
    private fun showEmptyText(empty: Boolean) {
        try {
            requireView().findViewById<RecyclerView>(R.id.album_list)?.visibility =
                if (empty) View.GONE else View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.load_progress)?.visibility = View.GONE
            requireView().findViewById<CustomTextView>(R.id.text_empty)?.visibility =
                if (empty) View.VISIBLE else View.GONE
        } catch (e: Exception) {

        }
    }

    override fun getInitView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The fragment manager attaches the view, so it is not added to the container here.
        return inflater.inflate(R.layout.fragment_albums_grid, container, false)
    }

    /**
     * The base class uses this type to fetch the activity-scoped MediaViewModel.
     */
    override fun getViewModelType(): Class<MediaViewModel> = MediaViewModel::class.java
}
