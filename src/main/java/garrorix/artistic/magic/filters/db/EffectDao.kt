/*
 * Room DAO over effect_list that lets callers observe every row, set the unlock flag for a batch
 * of ids, upsert a list, or clear the table.
 */
package garrorix.artistic.magic.filters.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import garrorix.artistic.magic.filters.model.Effect

@Dao
interface EffectDao {

    @Query("SELECT * FROM effect_list")
    fun getAllEffects(): LiveData<List<Effect>>

    @Query("UPDATE effect_list SET isUnlocked = :isEffectUnlocked WHERE id IN (:idList)")
    fun unlockEffects(idList: List<Int>, isEffectUnlocked: Boolean)

    /**
     * Rows whose id already exists are replaced, and the returned list holds one rowid per
     * inserted item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEffects(effectList: List<Effect>): List<Long>

    @Query("DELETE FROM effect_list") // function to delete all effect items
    fun deleteAllEffects()

}
