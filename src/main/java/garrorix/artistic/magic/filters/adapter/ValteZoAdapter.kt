/*
 * Lists filter effects as cards, each with a name, a preview drawable and a lock overlay on
 * effects that are not unlocked. At most one row shows the selection overlay, tracked by
 * selectedPosition. Clicking an unlocked card moves the selection and reports the effect name,
 * while clicking a locked card calls onLockedEffectSelected. updateItems swaps in a new list and
 * lets DiffUtil notify only the rows that changed. selectedPosition is an index, not an id, so
 * after an update it marks whatever effect now sits at that index.
 */
package garrorix.artistic.magic.filters.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import garrorix.artistic.magic.filters.R
import garrorix.artistic.magic.filters.model.Effect
import garrorix.core.extensions.inflate
import garrorix.core.extensions.loadImageFromDrawable
import garrorix.core.extensions.makeVisible

import com.google.android.material.card.MaterialCardView

class ValteZoAdapter(
    private val effectsList: List<Effect>,
    private val listener: ValteZoAdapterActions,
    val context: Context?
) : RecyclerView.Adapter<ValteZoAdapter.ValteZoViewHolder>() {

    interface ValteZoAdapterActions {
        fun onEffectSelected(effectName: String)
        fun onLockedEffectSelected()
    }

    // Properties
    private var selectedPosition = -1
    /**
     * Holds the caller's list reference, and updateItems replaces it.
     */
    private var items: List<Effect> = effectsList

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateItems(updatedList: List<Effect>) {
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize() = items.size
            override fun getNewListSize() = updatedList.size
            // Rows with the same id count as the same item, and areContentsTheSame then uses
            // Effect's equals to decide whether that row is rebound.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                items[oldItemPosition].id == updatedList[newItemPosition].id

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                items[oldItemPosition] == updatedList[newItemPosition]
        }

        // Calculate the difference between the old and new list
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        // Update the list
        items = updatedList

        // Dispatch the update to the adapter
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: ValteZoViewHolder, position: Int) {
        // Get Effect from list
        val effect = items[position]

        // set effect name
        holder.effectName.text = effect.name

        // set effect preview
        holder.effectPhoto.loadImageFromDrawable(effect.drawableId)

        // The overlay state is set on every bind, so a recycled view never keeps another row's
        // highlight.
        holder.overlay.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
        holder.lockOverlay.visibility = if (effect.isUnlocked) View.GONE else View.VISIBLE

        // Click listener for effect preview
        holder.cardView.setOnClickListener {
            if (effect.isUnlocked) {
                holder.overlay.makeVisible()

                // Example: with row 1 selected, clicking row 4 rebinds row 1, which now fails the
                // position check and hides its overlay. Row 4 is shown directly by the line above.
                if (selectedPosition != position) {
                    notifyItemChanged(selectedPosition)
                    selectedPosition = position
                }

                // The name is reported even when the already selected effect is clicked again.
                listener.onEffectSelected(effect.name)
            } else {
                listener.onLockedEffectSelected()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValteZoViewHolder {
        return ValteZoViewHolder(parent.inflate(R.layout.item_deep_filter))
    }

    class ValteZoViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // UI Components
        var cardView: MaterialCardView = itemView.findViewById(R.id.cvValteZoListRow)
        var overlay: AppCompatImageView = itemView.findViewById(R.id.ivOverlayValteZoList)
        var lockOverlay: AppCompatImageView = itemView.findViewById(R.id.ivLockValteZoItem)
        var effectName: AppCompatTextView = itemView.findViewById(R.id.tvEffectNameValteZoListRow)
        var effectPhoto: AppCompatImageView = itemView.findViewById(R.id.ivEffectValteZoListRow)
    }
}
