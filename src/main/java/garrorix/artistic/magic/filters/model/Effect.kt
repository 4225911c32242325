/*
 * Room entity for effect_list rows, holding an id key, a name, a drawable resource id and a
 * mutable unlock flag that is false by default.
 */
package garrorix.artistic.magic.filters.model

import androidx.annotation.DrawableRes
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "effect_list")
data class Effect(
    @PrimaryKey val id: Int,
    val name: String,
    @DrawableRes val drawableId: Int,
    var isUnlocked: Boolean = false
)
