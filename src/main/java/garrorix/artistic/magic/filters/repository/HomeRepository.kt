/*
 * Builds a fixed catalogue of thirty-seven effects and writes it to the local database through the
 * injected EffectDao, then records in AppPref that seeding happened. The one suspend method does
 * all its work on the IO dispatcher. It resolves each display name from string resources with the
 * caller's Context, collects the effects in id order, inserts them in a single DAO call, and sets
 * the flag only when that call returns rows.
 */
package garrorix.artistic.magic.filters.repository

import android.content.Context
import garrorix.artistic.magic.filters.R
import garrorix.artistic.magic.filters.db.EffectDao
import garrorix.artistic.magic.filters.model.Effect
import garrorix.artistic.magic.filters.sharedpref.AppPref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeRepository (private val effectDao : EffectDao) {

    /**
     * Must be called from a coroutine. The Context is used only for getString. Nothing here checks
     * the flag first, so a second call passes ids 1 to 37 to insertEffects again, and the result
     * then depends on how that DAO method treats existing keys.
     */
    suspend fun initializeEffectsList(context: Context){
        // Running on Dispatchers.IO keeps the string lookups and the database insert off the
        // calling thread, and the caller stays suspended until both the insert and the flag update
        // finish.
        withContext(Dispatchers.IO){
            // Gathers the effects so they reach the DAO as one batch rather than as thirty-seven
            // separate inserts.
            val list : MutableList<Effect> = mutableListOf()

            // Ids run from 1 to 37 with no gaps, and each id pairs a string and a drawable that
            // share the same stem. Effects 1 to 10 pass true as the fourth argument.
            val effect1 = Effect(1, context.getString(R.string.text_alien_goggles), R.drawable.alien_goggles, true)
            val effect2 = Effect(2, context.getString(R.string.text_aqua), R.drawable.aqua, true)
            val effect3 = Effect(3, context.getString(R.string.text_blue_brush), R.drawable.blue_brush, true)
            val effect4 = Effect(4, context.getString(R.string.text_blue_granite), R.drawable.blue_granite, true)
            val effect5 = Effect(5, context.getString(R.string.text_bright_sand), R.drawable.bright_sand, true)
            val effect6 = Effect(6, context.getString(R.string.text_cinnamon_rolls), R.drawable.cinnamon_rolls, true)
            val effect7 = Effect(7, context.getString(R.string.text_clean_view), R.drawable.clean_view, true)
            val effect8 = Effect(8, context.getString(R.string.text_colorful_blocks), R.drawable.colorful_blocks, true)
            val effect9 = Effect(9, context.getString(R.string.text_colorful_dream), R.drawable.colorful_dream, true)
            val effect10 = Effect(10, context.getString(R.string.text_crafty_painting), R.drawable.crafty_painting, true)
            // From here on the constructor gets only three arguments, so whatever Effect supplies
            // for the fourth applies to effects 11 to 37.
            val effect11 = Effect(11, context.getString(R.string.text_creativity), R.drawable.creativity)
            val effect12 = Effect(12, context.getString(R.string.text_crunch_paper), R.drawable.crunch_paper)
            val effect13 = Effect(13, context.getString(R.string.text_dark_rain), R.drawable.dark_rain)
            val effect14 = Effect(14, context.getString(R.string.text_dark_soul), R.drawable.dark_soul)
            val effect15 = Effect(15, context.getString(R.string.text_deep_connections), R.drawable.deep_connections)
            val effect16 = Effect(16, context.getString(R.string.text_dry_skin), R.drawable.dry_skin)
            val effect17 = Effect(17, context.getString(R.string.text_far_away), R.drawable.far_away)
            val effect18 = Effect(18, context.getString(R.string.text_gan_vogh), R.drawable.gan_vogh)
            val effect19 = Effect(19, context.getString(R.string.text_gred_mash), R.drawable.gred_mash)
            val effect20 = Effect(20, context.getString(R.string.text_green_zuma), R.drawable.green_zuma)
            val effect21 = Effect(21, context.getString(R.string.text_hot_spicy), R.drawable.hot_spicy)
            val effect22 = Effect(22, context.getString(R.string.text_neo_instinct), R.drawable.neo_instinct)
            val effect23 = Effect(23, context.getString(R.string.text_oily_mcoilface), R.drawable.oily_mcoilface)
            val effect24 = Effect(24, context.getString(R.string.text_plentiful), R.drawable.plentiful)
            val effect25 = Effect(25, context.getString(R.string.text_post_modern), R.drawable.post_modern)
            val effect26 = Effect(26, context.getString(R.string.text_purp_paper), R.drawable.purp_paper)
            val effect27 = Effect(27, context.getString(R.string.text_purple_pond), R.drawable.purple_pond)
            val effect28 = Effect(28, context.getString(R.string.text_purple_storm), R.drawable.purple_storm)
            val effect29 = Effect(29, context.getString(R.string.text_rainbow_festival), R.drawable.rainbow_festival)
            val effect30 = Effect(30, context.getString(R.string.text_really_hot), R.drawable.really_hot)
            val effect31 = Effect(31, context.getString(R.string.text_sand_paper), R.drawable.sand_paper)
            val effect32 = Effect(32, context.getString(R.string.text_smooth_ride), R.drawable.smooth_ride)
            val effect33 = Effect(33, context.getString(R.string.text_space_pizza), R.drawable.space_pizza)
            val effect34 = Effect(34, context.getString(R.string.text_spagetti_accident), R.drawable.spagetti_accident)
            val effect35 = Effect(35, context.getString(R.string.text_sunday), R.drawable.sunday)
            val effect36 = Effect(36, context.getString(R.string.text_yellow_collage), R.drawable.yellow_collage)
            val effect37 = Effect(37, context.getString(R.string.text_yellow_paper), R.drawable.yellow_paper)

            // Adding in id order means the DAO receives effect 1 first and effect 37 last.
            list.add(effect1)
            list.add(effect2)
            list.add(effect3)
            list.add(effect4)
            list.add(effect5)
            list.add(effect6)
            list.add(effect7)
            list.add(effect8)
            list.add(effect9)
            list.add(effect10)
            list.add(effect11)
            list.add(effect12)
            list.add(effect13)
            list.add(effect14)
            list.add(effect15)
            list.add(effect16)
            list.add(effect17)
            list.add(effect18)
            list.add(effect19)
            list.add(effect20)
            list.add(effect21)
            list.add(effect22)
            list.add(effect23)
            list.add(effect24)
            list.add(effect25)
            list.add(effect26)
            list.add(effect27)
            list.add(effect28)
            list.add(effect29)
            list.add(effect30)
            list.add(effect31)
            list.add(effect32)
            list.add(effect33)
            list.add(effect34)
            list.add(effect35)
            list.add(effect36)
            list.add(effect37)

            // Only whether this result is empty is used below, not its size or its content.
            val row = effectDao.insertEffects(list) // To get the inserted rows

            // An empty result leaves the flag untouched, so a run that inserts nothing is not
            // recorded as done. For example, 37 effects sent and 0 rows returned keep
            // isEffectListInitialized at its previous value.
            if (row.isNotEmpty()){
                // The flag is set only after insertEffects has returned.
                AppPref.isEffectListInitialized = true
            }
        }
    }
}
