/*
 * Shows a bottom sheet of three actions for the list item whose position is passed to newInstance,
 * and reports the chosen action to a listener. The position travels in the fragment arguments, is
 * read into pos when the dialog is created, and is read again by the adapter when a row is
 * clicked. The listener is resolved in onAttach, which runs before onViewCreated, so it is ready
 * when the adapter is built. Cancelling the sheet reports onCancelled, and choosing crop or delete
 * reports onItemClicked and then closes the sheet.
 */
package mobi.oblevex.app.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mobi.oblevex.app.R
import mobi.oblevex.app.ui.decorators.ListDivider

class SetupEditDialog : BottomSheetDialogFragment() {

    companion object {
        private const val ARG_ITEM_POSITION = "item_position"
        /**
         * Action codes shared with the listener; the adapter lists them in the order its init
         * block adds them.
         */
        const val CROP = 0
        const val DELETE = 1
        const val DISMISS = 2

        /**
         * The position is kept in the arguments Bundle rather than only in a field, so it survives
         * the system recreating the fragment.
         */
        fun newInstance(pos: Int): SetupEditDialog {
            val result = SetupEditDialog()
            val args = Bundle()
            args.putInt(ARG_ITEM_POSITION, pos)
            result.arguments = args
            return result
        }
    }

    private var listener: Listener? = null
    var pos: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to 0 when the fragment was created without arguments, for example through the
        // bare constructor.
        pos = arguments?.getInt(ARG_ITEM_POSITION) ?: 0
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_item_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as? RecyclerView)?.apply {
            addItemDecoration(ListDivider(view.context))
            layoutManager = LinearLayoutManager(view.context)
            // Passes the listener found in onAttach to the adapter.
            adapter = EditAdapter(this@SetupEditDialog, listener)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment, when present, is the only listener candidate
        listener = if (parentFragment != null) parentFragment as? Listener else context as? Listener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * Runs on back press or a touch outside the sheet, not when an action row calls dismiss, so
     * one choice never sends both onCancelled and onItemClicked.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancelled()
        super.onCancel(dialog)
    }

    private class EditAdapter(val dialog: SetupEditDialog, val listener: Listener?) : RecyclerView.Adapter<ViewHolder>() {
        private val actions = ArrayList<Int>()

        init {
            actions.clear()
            actions.add(CROP)
            actions.add(DELETE)
            actions.add(DISMISS)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.setup_dialog_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = actions.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val action = actions[position]

            holder.text.setText(getTextByAction(action))
            holder.text.setTextColor(ContextCompat.getColor(holder.itemView.context, getColorByAction(action)))
            holder.icon.setImageResource(getPicByAction(action))

            // Only the crop row shows the arrow; rows are recycled, so the other rows must hide it
            // explicitly.
            if (action == CROP) {
                holder.arrow.visibility = View.VISIBLE
            } else {
                holder.arrow.visibility = View.GONE
            }

            holder.root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dismiss row closes the sheet without telling the listener; crop and
                    // delete send the action code with dialog.pos as it stands at click time.
                    if (action == DISMISS) {
                        dialog.dismiss()
                    } else {
                        listener?.onItemClicked(dialog.pos, action)
                        dialog.dismiss()
                    }
                }
            })
        }

        /**
         * Unknown codes fall back to the crop text, and the icon lookup below does the same.
         */
        private fun getTextByAction(action: Int): Int {
            return when (action) {
                CROP -> R.string.setup_action_crop
                DELETE -> R.string.setup_action_remove
                DISMISS -> R.string.setup_action_dismiss
                else -> R.string.setup_action_crop
            }
        }

        private fun getPicByAction(action: Int): Int {
            return when (action) {
                CROP -> R.drawable.ic_adjust
                DELETE -> R.drawable.ic_remove
                DISMISS -> R.drawable.ic_dismiss
                else -> R.drawable.ic_adjust
            }
        }

        /**
         * Only the delete row is drawn in red.
         */
        private fun getColorByAction(action: Int): Int {
            return when (action) {
                DELETE -> R.color.red
                else -> R.color.black
            }
        }
    }
}
