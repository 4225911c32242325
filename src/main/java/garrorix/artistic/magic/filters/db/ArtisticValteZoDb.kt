/*
 * Room database at schema version 1 with Effect as its only entity, reached through effectDao.
 */
package garrorix.artistic.magic.filters.db

import androidx.room.Database
import androidx.room.RoomDatabase
import garrorix.artistic.magic.filters.model.Effect

@Database(entities = [Effect::class], version = 1)
abstract class ArtisticValteZoDb : RoomDatabase() {
    abstract fun effectDao(): EffectDao
}
