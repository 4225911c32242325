/*
 * Shows image files as a three-column grid of thumbnails, each with share and delete buttons, and
 * passes every click to a HomeAdapterActions listener. The adapter keeps its own copy of the given
 * list, so onItemDeleted removes a row only from that copy. The caller deletes the file itself and
 * then calls onItemDeleted with the same position. Cell size is the screen width divided by the
 * span count.
 */
package garrorix.artistic.magic.filters.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import garrorix.artistic.magic.filters.R
import garrorix.core.extensions.inflate
import garrorix.core.extensions.loadImageFromPath

import java.io.File

class HomeAdapter(
    private val imagesList: List<File>,
    private val listener: HomeAdapterActions,
    val context: Context?
) : RecyclerView.Adapter<HomeAdapter.HomeViewHolder>() {

    // Callbacks for clicks on an image and on its share and delete buttons
    interface HomeAdapterActions {
        fun onImageClicked(imageView: AppCompatImageView, imageFile: File,itemPos: Int)

        fun onShareClicked(imagePath: String)

        fun onDeleteClicked(imagePath: String, itemPos:Int)
    }

    //Properties
    private var items:ArrayList<File> = ArrayList(imagesList)

    // Access the metrics
    private val spanCount = 3
    /**
     * A null context leaves displayMetrics null, and the next line then throws while the adapter
     * is being constructed, so a non-null context is required.
     */
    private val displayMetrics = context?.resources?.displayMetrics
    /**
     * Example: a 1080 px wide screen gives 1080 / 3 = 360 px per cell.
     */
    private val imageSize = (displayMetrics!!.widthPixels/spanCount)

    override fun getItemCount(): Int {
        return items.size
    }

    fun onItemDeleted(position: Int){
        items.removeAt(position)
        notifyItemRemoved(position)
        // Click listeners hold the position they were bound with. Rebinding the rows from the
        // removed position onward refreshes those positions, so later rows do not report their old
        // index.
        notifyItemRangeChanged(position, items.size)
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        // get image from images list
        val image = items[position]

        // Set the width and height for each image based on screen size
        holder.mainImage.layoutParams.apply {
            // With 360 px cells the thumbnail is 344 px tall, which leaves a small gap under each
            // row.
            height = imageSize-16
            width = imageSize
        }

        // set image Thumbnail
        holder.mainImage.loadImageFromPath(image.absolutePath)

        holder.mainImage.setOnClickListener {
            // position is the index at bind time, so it matches the current list only while rows
            // are rebound after each removal.
            listener.onImageClicked(holder.mainImage,image,position)
        }
        holder.shareImage.setOnClickListener {
            listener.onShareClicked(image.absolutePath)
        }
        holder.deleteImage.setOnClickListener {
            listener.onDeleteClicked(image.absolutePath, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        return HomeViewHolder(parent.inflate(R.layout.item_home))
    }

    class HomeViewHolder constructor(itemView:View):RecyclerView.ViewHolder(itemView){
        // view Components
        val mainImage: AppCompatImageView = itemView.findViewById(R.id.ivHomeItem)
        val shareImage: AppCompatImageView = itemView.findViewById(R.id.ivShareHomeItem)
        val deleteImage: AppCompatImageView = itemView.findViewById(R.id.ivDeleteHomeItem)
    }

}
