/*
 * Lists an order's images as editable tiles followed by "add" cells. The view type for each
 * position chooses the layout, and the bind step then wires either an edit tap carrying the
 * position or an add tap.
 */
package mobi.oblevex.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import mobi.oblevex.app.R
import mobi.oblevex.app.beans.PreOrder
import mobi.oblevex.app.ui.views.SquareTile

class SetupAdapter(
    val order: PreOrder,
    val listener: Listener,
) : RecyclerView.Adapter<SetupAdapter.ViewHolder>()  {



    override fun onCreateViewHolder(parent: ViewGroup, type: Int): SetupAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getResId(type), parent, false)
        return ViewHolder(view)
    }


    override fun getItemViewType(position: Int): Int {
        // Positions below the image count are tiles and all others are add cells. With 2 images
        // and 4 cells, positions 0 and 1 are tiles and positions 2 and 3 are add cells.
        return if(order.images.size == 0){
            ITEM_PLUS
        }else if(order.images.size>position){
            ITEM_TILE
        }else{
            ITEM_PLUS
        }
    }


    // Always shows at least four cells; otherwise one "add" cell after the images.
    override fun getItemCount(): Int {
     // For example, 0 to 3 images give 4 cells, and 5 images give 6 cells, with the last one an
     // add cell.
     return if(order.images.size == 0 || order.images.size == 1 || order.images.size == 2 || order.images.size == 3){
         return 4
     }else{
         order.images.size+1
     }
    }


    override fun onBindViewHolder(holder: SetupAdapter.ViewHolder, position: Int) {
        if(holder.itemViewType==ITEM_TILE){
            val image = order.images[position]
            holder.photo?.setScaleType(ImageView.ScaleType.CENTER_CROP)
            holder.photo?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reports the adapter position captured at bind time; the listener uses it as
                    // the image index.
                    listener.onEditClick(position)
                }
            })
           // Image entries can be null; a null entry keeps its tile and click handler but loads no
           // picture.
           if(image!=null){
               Picasso.get().load("file://" + image.imageFileForUpload).centerCrop().fit().into(holder.photo)
           }
        }else{
            holder.add?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onAddClick()
                }

            })
        }

    }

    /**
     * Unknown types fall back to the add layout.
     */
    private fun getResId(type: Int):Int{
       return when(type){
           ITEM_TILE->R.layout.setup_item
           ITEM_PLUS->R.layout.add_setup_item
          else->R.layout.add_setup_item
       }
    }
    interface Listener {
      fun onAddClick()
        fun onEditClick( pos:Int)
    }
   companion object{
      private val ITEM_PLUS = 0
      private val ITEM_TILE = 1
   }

    /**
     * Both fields are nullable because each layout contains only one of them: tiles have `photo`,
     * and add cells have `add_click`.
     */
    class ViewHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val photo : SquareTile? = itemView.findViewById(R.id.photo)
        val add : View? = itemView.findViewById(R.id.add_click)
    }




}
