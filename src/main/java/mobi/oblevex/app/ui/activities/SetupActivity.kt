/*
 * Shows the tiles of the current pre-order in a horizontal grid and lets the user add, crop or
 * delete tiles before moving on to review. Data arrives through the view model's preOrder
 * LiveData, and each emission rebuilds the adapter, repositions the list and updates the counter
 * text and the Continue button. Before leaving the screen, the click handlers record fromGallery
 * and listPosition so that the next emission knows whether to jump to the end or restore the old
 * scroll state. The progress and error LiveData drive a blocking progress dialog and an alert, and
 * onResume asks the view model to reload the order.
 */
package mobi.oblevex.app.ui.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.android.AndroidInjection
import io.realm.RealmList
import javax.inject.Inject
import mobi.oblevex.app.R
import mobi.oblevex.app.beans.ImageReplica
import mobi.oblevex.app.beans.PreOrder
import mobi.oblevex.app.models.wm.SetupViewModel
import mobi.oblevex.app.ui.adapters.SetupAdapter
import mobi.oblevex.app.ui.fragments.Listener
import mobi.oblevex.app.ui.fragments.SetupEditDialog
import mobi.oblevex.app.ui.views.CustomTextView

/**
 * Also acts as the Listener for SetupEditDialog, receiving its crop, delete and dismiss choices
 * through onItemClicked.
 */
class SetupActivity : RootActivity(), Listener {

    companion object {
        const val CROP_REQUEST = 2002

        const val ADD_REQUEST = 2003
    }

    private var dialog: ProgressDialog? = null

    private var setupViewModel: SetupViewModel? = null

    /**
     * Saved layout-manager scroll state, restored on the next preOrder emission. Null means there
     * is nothing to restore.
     */
    private var listPosition: Parcelable? = null

    /**
     * True only after the add tile was tapped, so the next emission scrolls to the end instead of
     * restoring listPosition.
     */
    private var fromGallery = false

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so that viewModelFactory is ready for
        // getViewModel.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        trackMixPanel("Wall_setup_A_displayed")

        setCenterToolbarTitle(getString(R.string.setup_title))

        setToolbarHomeIcon(R.drawable.ic_back_v)

        findViewById<CustomTextView>(R.id.btn_next)?.setOnClickListener {
            trackMixPanel("Wall_setup_A_continue_clicked")

            fromGallery = false

            listPosition = findViewById<RecyclerView>(R.id.tiles)?.layoutManager?.onSaveInstanceState()

            val intent = Intent(this, ReviewImagesActivity::class.java)
            intent.putExtra("pre_order", setupViewModel?.preOrder?.value?.id)
            startActivity(intent)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.tiles)
        // A horizontal orientation with span count 2 lays the tiles out in two rows that scroll
        // sideways.
        recyclerView?.layoutManager = GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false)


        // The observers below are registered only if setupViewModel is already non-null at this
        // point. initViewModel is what assigns it.
        setupViewModel?.preOrder?.observe(this, Observer { preOrderResource ->
            val state = preOrderResource ?: PreOrder().apply {
                images = RealmList()
            }

            try {
                // A new adapter is created on every emission, which resets the scroll position.
                // That is why the position is set again below.
                val adapter = SetupAdapter(state, object : SetupAdapter.Listener {
                    override fun onEditClick(position: Int) {
                        fromGallery = false

                        listPosition = findViewById<RecyclerView>(R.id.tiles)?.layoutManager?.onSaveInstanceState()
                        val fragment = SetupEditDialog.newInstance(position)
                        fragment.show(supportFragmentManager, fragment.tag)
                    }

                    override fun onAddClick() {
                        trackMixPanel("Wall_setup_A_add_tile_clicked")

                        fromGallery = true

                        listPosition = null

                        val intent = Intent(this@SetupActivity, MediaActivity::class.java)
                        intent.putExtra("pre_order", setupViewModel?.preOrder?.value?.id)
                        startActivityForResult(intent, ADD_REQUEST)
                    }
                })
                recyclerView?.adapter = adapter

                // After adding from the gallery jump to the end, otherwise restore the saved scroll state
                if (fromGallery) {
                    // Posted so the scroll runs after the new adapter has been laid out. The
                    // target index equals the image count, one past the last image.
                    recyclerView?.post {
                        recyclerView.layoutManager?.scrollToPosition(state.images.size)
                    }
                } else if (listPosition != null) {
                    recyclerView?.post {
                        recyclerView.layoutManager?.onRestoreInstanceState(listPosition)
                    }
                }

                // More than two images enables Continue. For example, 3 images show setup_note_4
                // with 3 and a pink button, while 0, 1 or 2 images each get their own note and a
                // grey, disabled button. If images is null, no when branch matches and the counter
                // text stays unchanged.
                if ((state.images?.size ?: 0) > 2) {
                    findViewById<CustomTextView?>(R.id.photos_counter)?.text = getString(R.string.setup_note_4, state.images?.size
                            ?: 0)
                    findViewById<CustomTextView?>(R.id.btn_next)?.isEnabled = true
                    findViewById<LinearLayout>(R.id.btn_wrapper)?.background = ContextCompat.getDrawable(this@SetupActivity, R.drawable.pink_rounded_btn)
                } else {
                    when (state.images?.size) {
                        0 -> findViewById<CustomTextView?>(R.id.photos_counter)?.text = getString(R.string.setup_note)
                        1 -> findViewById<CustomTextView?>(R.id.photos_counter)?.text = getString(R.string.setup_note_2)
                        2 -> findViewById<CustomTextView?>(R.id.photos_counter)?.text = getString(R.string.setup_note_3)
                    }
                    findViewById<CustomTextView?>(R.id.btn_next)?.isEnabled = false
                    findViewById<LinearLayout>(R.id.btn_wrapper)?.background = ContextCompat.getDrawable(this@SetupActivity, R.drawable.grey_rounded_btn)
                }
            } catch (e: Exception) {
                // Any failure while binding is only logged, and the views keep their previous
                // state.
                e.printStackTrace()
            }
        })

        setupViewModel?.progress?.observe(this, Observer { progressResource ->
            if (progressResource != null && progressResource > 0) {
                showProgress(progressResource)
            } else {
                dismiss()
            }
        })

        setupViewModel?.error?.observe(this, Observer { errorResource ->
            if (errorResource != null) {
                val builder = AlertDialog.Builder(this@SetupActivity, R.style.PromoDialogStyle)
                builder.setMessage(errorResource)
                builder.setCancelable(true)
                builder.setPositiveButton(android.R.string.ok, null)
                builder.setNegativeButton(R.string.review_action_talk) { _, _ ->
                    startIntercom()
                }
                builder.create().show()
                // Resetting error to null stops the same alert from reappearing when the observer
                // fires again. The null check above ignores that reset.
                setupViewModel?.error?.postValue(null)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                goBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_help_new, menu)
        findCounter(menu)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from the media, crop and review screens.
        setupViewModel?.tryGetOrder()
    }

    override fun onDestroy() {
        // Closes any progress dialog that is still showing before the activity is destroyed.
        dismiss()
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setup
    }

    override fun initViewModel() {
        // Assigns the view model only once. getViewModel also writes the field itself.
        if (setupViewModel == null) {
            setupViewModel = getViewModel()
        }
    }

    private fun getViewModel(): SetupViewModel? {
        // ViewModelProvider returns the same SetupViewModel instance for this activity for as long
        // as its store lives.
        setupViewModel = ViewModelProvider(this, viewModelFactory).get(SetupViewModel::class.java)
        return setupViewModel
    }

    private fun goBack() {
        onBackPressed()
    }

    private fun dismiss() {
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    private fun showProgress(source: Int) {
        // A new dialog is built only when none is showing. While one is visible, a later progress
        // id does not change its message.
        if (dialog == null || dialog?.isShowing == false) {
            dialog = ProgressDialog(this@SetupActivity)
            dialog?.setMessage(getString(source))
            dialog?.setCancelable(false)
            dialog?.show()
        }
    }

    override fun onCancelled() {}

    override fun onItemClicked(position: Int, action: Int) {
        when (action) {
            SetupEditDialog.CROP -> {
                setupViewModel?.preOrder?.value?.let {
                    // The position came from the dialog, so it is checked against the current
                    // image count in case the list shrank in the meantime.
                    if (position < it.images.size) {
                        trackMixPanel("P1_5_display_M_tile_B_adjust")

                        fromGallery = false

                        listPosition = findViewById<RecyclerView>(R.id.tiles)?.layoutManager?.onSaveInstanceState()

                        // The tile's image is wrapped and passed to the crop screen as the
                        // file_uri extra, together with its position and the pre-order id.
                        val imageReplica = ImageReplica(it.images[position])

                        trackFirebase("tiles_setup_btn_edit_tile", Bundle())
                        val intent = Intent(this, NewCropActivity::class.java)
                        intent.putExtra("file_uri", imageReplica)
                        intent.putExtra("image_position", position)
                        intent.putExtra("pre_order", it.id)
                        startActivityForResult(intent, CROP_REQUEST)
                    }
                }
            }
            SetupEditDialog.DELETE -> {
                trackMixPanel("P1_5_display_M_B_remove")
                // Delete leaves fromGallery and listPosition untouched, so the emission that
                // follows reuses whatever the last action stored.
                setupViewModel?.onDeleteClick(position)
            }
            SetupEditDialog.DISMISS -> {
                trackMixPanel("P1_5_display_M_B_dismiss")
            }
        }
    }
}
