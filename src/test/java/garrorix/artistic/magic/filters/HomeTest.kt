/*
 * Covers first start and the home screen. It checks that the 37-effect catalogue is seeded once
 * and that the gallery grid lists pictures from Pictures/<app name>. It also covers the storage
 * permission flow, deleting and sharing from the grid and the full-screen viewer, and sharing the
 * app from the bottom bar. saveImages writes three one-byte files with set modification times so
 * their grid order is known. effects reads the catalogue by observing the DAO's LiveData until it
 * is non-empty.
 */
package garrorix.artistic.magic.filters

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.checkbox.getCheckBoxPrompt
import com.google.android.material.bottomappbar.BottomAppBar
import com.stfalcon.imageviewer.viewer.view.ImageViewerView
import garrorix.artistic.magic.filters.activity.MainActivity
import garrorix.artistic.magic.filters.db.EffectDao
import garrorix.artistic.magic.filters.model.Effect
import garrorix.artistic.magic.filters.repository.HomeRepository
import garrorix.artistic.magic.filters.sharedpref.AppPref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppDriver() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val folder get() = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name)
    )

    /** Saves images named a, b, c, modified in the order a, c, b, so the gallery shows b, c, a. */
    private fun saveImages(): List<File> {
        folder.mkdirs()
        // Returned newest first, the order the grid shows, so callers destructure it as b, c, a.
        return listOf("a" to 1000L, "c" to 2000L, "b" to 3000L).map { (name, time) ->
            File(folder, "$name.jpg").apply { writeBytes(byteArrayOf(1)); setLastModified(time) }
        }.sortedByDescending { it.lastModified() }
    }

    private fun launchGallery(count: Int): MainActivity {
        val main = launch()
        waitFor("the gallery") { grid(main).adapter?.itemCount == count }
        return main
    }

    private fun grid(main: MainActivity) = main.findViewById<RecyclerView>(R.id.rvHome)!!

    private fun cell(main: MainActivity, position: Int, id: Int): View {
        idle()
        // Idles first so the grid has laid out the row before its holder is looked up; the row
        // must be on screen.
        return grid(main).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    private fun effects(): List<Effect> {
        var effects: List<Effect>? = null
        // observeForever needs no lifecycle owner; the observer is removed afterwards so it does
        // not outlive the call.
        val live = GlobalContext.get().koin.get<EffectDao>().getAllEffects()
        val observer = Observer<List<Effect>> { effects = it }
        live.observeForever(observer)
        waitFor("the effect list") { effects?.isNotEmpty() == true }
        live.removeObserver(observer)
        return effects!!
    }

    private fun streamOf(intent: Intent) = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!

    @Test
    fun firstStartSeedsTheCatalogueOnce() {
        launch()
        val effects = effects()
        assertEquals((1..37).toList(), effects.map { it.id })
        assertEquals((1..10).toList(), effects.filter { it.isUnlocked }.map { it.id })
        assertEquals("Alien Goggles", effects[0].name)
        // A later start must not seed again, which would lock an unlocked effect anew.
        thread { GlobalContext.get().koin.get<EffectDao>().unlockEffects(listOf(20), true) }.join()
        // The unlock ran on its own thread and was joined, so it is stored before the second
        // start; id 20 staying unlocked shows no reseeding happened.
        launch()
        assertTrue(effects().single { it.id == 20 }.isUnlocked)
    }

    @Test
    fun seedingSetsTheFlagOnlyWhenRowsAreInserted() {
        launch()
        AppPref.isEffectListInitialized = false
        // Its insert reports no rows, and every other call goes to Koin's DAO.
        val nothingInserted = object : EffectDao by GlobalContext.get().koin.get<EffectDao>() {
            override fun insertEffects(effectList: List<Effect>) = emptyList<Long>()
        }
        runBlocking { HomeRepository(nothingInserted).initializeEffectsList(app) }
        // An empty id list from the insert must leave the flag false, so seeding is not marked
        // done.
        assertFalse(AppPref.isEffectListInitialized)
    }

    @Test
    fun galleryShowsSavedImagesNewestFirstInThreeColumns() {
        val images = saveImages()
        val main = launchGallery(3)
        assertEquals(3, (grid(main).layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.groupEmptyStateHome)!!.visibility)
        images.forEachIndexed { position, image ->
            cell(main, position, R.id.ivShareHomeItem).performClick()
            // Each cell's share button shares its own file: position 0 is b, then c, then a.
            assertTrue(streamOf(sharedIntent(main)).path!!.endsWith(image.name))
        }
    }

    @Test
    fun galleryAsksForStorageAndShowsTheEmptyStateOrTheDenial() {
        val main = launch(storage = false)
        // Without the grant the activity requests the storage permission, and denying it shows the
        // denial message.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(appears(main, main.getString(R.string.error_storage_permission_denied_home)))
        // A second launch with the grant lists an empty folder and shows the empty state.
        val granted = launchGallery(0)
        assertEquals(View.VISIBLE, granted.findViewById<View>(R.id.groupEmptyStateHome)!!.visibility)
    }

    @Test
    fun leavingBeforeTheGalleryIsListedAndComingBackListsItAgain() {
        saveImages()
        // All 64 IO workers wait, so the folder listing is still queued when the editor opens.
        // Then one worker runs the queue in order; `listed` opens after the seeding, the listing and its child.
        val one = CountDownLatch(1)
        val all = CountDownLatch(1)
        val listed = CountDownLatch(1)
        // The 64 coroutines match the default thread limit of Dispatchers.IO; the first waits on
        // one, the other 63 on all.
        repeat(64) { CoroutineScope(Dispatchers.IO).launch { (if (it == 0) one else all).await() } }
        try {
            val main = launch(awaitSeeding = false)
            main.findViewById<View>(R.id.fabMainActivity)!!.performClick()
            idle()
            CoroutineScope(Dispatchers.IO).launch { launch { listed.countDown() } }
            one.countDown()
            // Fails after 20 seconds instead of hanging if the queue never drains.
            assertTrue(listed.await(20, TimeUnit.SECONDS))
            idle()
            main.onBackPressed()
            // Going back home must list the folder again and show all three images.
            waitFor("the gallery") { grid(main).adapter?.itemCount == 3 }
        } finally {
            // Released again in finally, so the blocked IO threads end even when an assertion
            // fails.
            one.countDown()
            all.countDown()
        }
    }

    @Test
    fun deleteFromTheGridConfirmsAndCanStopAsking() {
        val (b, c, a) = saveImages()
        val main = launchGallery(3)
        // The first tap is cancelled, which keeps b; the second tap asks again because nothing was
        // checked.
        cell(main, 0, R.id.ivDeleteHomeItem).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(b.exists())
        cell(main, 0, R.id.ivDeleteHomeItem).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Checking the prompt before confirming stops the dialog for later deletes.
        dialog.getCheckBoxPrompt().isChecked = true
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertFalse(b.exists())
        assertEquals(2, grid(main).adapter!!.itemCount)
        // No dialog now, and the cell that moved up deletes its own file.
        cell(main, 0, R.id.ivDeleteHomeItem).performClick()
        assertFalse(c.exists())
        assertTrue(a.exists())
        a.delete()
        // a's file is already gone, so deleting its cell fails and shows the delete error.
        cell(main, 0, R.id.ivDeleteHomeItem).performClick()
        assertTrue(appears(main, main.getString(R.string.error_delete)))
    }

    @Test
    fun viewerOpensAtTheTappedImageSwipesSharesAndDeletes() {
        val (b, c, a) = saveImages()
        val main = launchGallery(3)
        cell(main, 1, R.id.ivHomeItem).performClick()
        val viewerDialog = ShadowDialog.getLatestDialog()
        // The viewer dialog's content root is the ImageViewerView itself.
        val viewer = viewerDialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ImageViewerView
        // Opened at position 1 (c), one swipe left moves to position 2, which is a.
        swipeLeft(viewer)
        viewer.findViewById<View>(R.id.ivShareFullScreenImageOverlay).performClick()
        assertTrue(streamOf(sharedIntent(main)).path!!.endsWith(a.name))
        // Turned off so the overlay deletes without confirmation; AppDriver restores it after the
        // test.
        ArtisticValteZo.showDeleteDialog = false
        viewer.findViewById<View>(R.id.ivDeleteFullScreenImageOverlay).performClick()
        idle()
        assertFalse(a.exists())
        assertEquals(2, grid(main).adapter!!.itemCount)
        // The viewer now shows c, the last image left, and the overlay acts on it.
        viewer.findViewById<View>(R.id.ivDeleteFullScreenImageOverlay).performClick()
        assertFalse(c.exists())
        assertTrue(b.exists())
    }

    private fun swipeLeft(view: View) {
        val time = System.currentTimeMillis()
        // Down, move and up from x 250 to 20 at a fixed y make a left drag across the viewer.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 250f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 20f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 200f, 0))
        }
        idle()
    }

    @Test
    fun bottomBarMenuSharesTheApp() {
        val main = launch()
        main.findViewById<BottomAppBar>(R.id.bottomAppBar)!!.menu.performIdentifierAction(R.id.miShareHome, 0)
        val chooser = started(main, Intent.ACTION_CHOOSER)
        assertEquals(main.getString(R.string.text_share_app_title), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(main.getString(R.string.text_share_app_desc), share.getStringExtra(Intent.EXTRA_TEXT))
        // Nothing else was started besides the chooser, which started already consumed.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
