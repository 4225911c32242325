/*
 * Drives the photo editor end to end. The FAB opens it with a picker, and a chosen JPEG is shown.
 * The 37-entry effect strip selects, locks and applies effects through the filter service. The
 * result can be held to compare with the original, saved to Pictures and shared. Helpers build a
 * two-colour photo, answer the picker, scroll the strip to a position and wait for background
 * results. The last two tests call ValteZoRepository directly with Koin's objects to check unlock
 * arithmetic and upload reuse.
 */
package garrorix.artistic.magic.filters

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import filterservice.FilterServiceServer
import garrorix.artistic.magic.filters.activity.MainActivity
import garrorix.artistic.magic.filters.db.EffectDao
import garrorix.artistic.magic.filters.fragment.ValteZoFragment
import garrorix.artistic.magic.filters.repository.ValteZoRepository
import garrorix.artistic.magic.filters.sharedpref.AppPref
import garrorix.core.helper.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest : AppDriver() {
    private lateinit var main: MainActivity
    /**
     * Recomputed on each use from the nav host's current destination, so after going back and
     * reopening it returns the new editor fragment.
     */
    private val editor get() = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        .childFragmentManager.primaryNavigationFragment as ValteZoFragment

    /**
     * Builds a 120×90 JPEG whose left half is the given colour and right half blue, so a filter
     * changes pixels measurably. It is written under the external files dir, apart from the copy
     * the editor keeps in filesDir.
     */
    private fun photo(name: String = "photo.jpg", color: Int = Color.rgb(200, 120, 40)): File {
        val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)
        for (x in 0 until 120) for (y in 0 until 90) bitmap.setPixel(x, y, if (x < 60) color else Color.rgb(30, 90, 200))
        return File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name).apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
    }

    private fun openEditor() {
        main = launch()
        main.findViewById<View>(R.id.fabMainActivity)!!.performClick()
        idle()
    }

    /** Answers the picker that the editor opened: with [image], or cancelled. */
    private fun pick(image: File?) {
        // Consumes the pending result request, which must be the GET_CONTENT picker. A null image
        // answers RESULT_CANCELED with no data.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(main).receiveResult(
            request.intent,
            if (image == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            image?.let { Intent().setData(Uri.fromFile(it)) }
        )
        idle()
    }

    private fun view(id: Int): View = editor.requireView().findViewById(id)

    private fun effect(position: Int): View {
        val strip = view(R.id.rvValteZo) as RecyclerView
        // Waits until the adapter has all 37 catalogue rows. The holder exists only after
        // scrolling and an idle lay its row out, so findViewHolderForAdapterPosition can return
        // it.
        waitFor("the effect strip") { strip.adapter?.itemCount == 37 }
        strip.scrollToPosition(position)
        idle()
        return strip.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun applyFirstEffect() {
        pick(photo())
        effect(0).performClick()
        // The button group turns visible only once the filtered image arrived; on a failed call it
        // stays gone, so it marks the end of the service call.
        waitFor("the filtered photo") { view(R.id.groupButtonValteZo).visibility == View.VISIBLE }
    }

    private fun shownBitmap() = ((view(R.id.ivValteZo) as ImageView).drawable as BitmapDrawable).bitmap

    @Test
    fun fabOpensTheEditorWithThePickerAndAOneTimeWelcome() {
        openEditor()
        assertEquals(View.GONE, main.findViewById<View>(R.id.fabMainActivity)!!.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottomAppBar)!!.visibility)
        // The welcome dialog shows on the first open. After confirming, cancelling the picker and
        // going back, a second open must not show it.
        assertTrue(showsText(main, main.getString(R.string.mainScreen_dialog_title)))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        pick(null)
        main.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fabMainActivity)!!.visibility)
        main.findViewById<View>(R.id.fabMainActivity)!!.performClick()
        idle()
        assertTrue(!showsText(main, main.getString(R.string.mainScreen_dialog_title)))
    }

    @Test
    fun pickingShowsAndCompressesThePhotoAndCancellingShowsTheEmptyState() {
        openEditor()
        pick(null)
        // A cancelled pick leaves the empty state; the toolbar's add item opens the picker again.
        assertEquals(View.VISIBLE, view(R.id.groupEmptyStateValteZo).visibility)
        editor.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarValteZo)
            .menu.performIdentifierAction(R.id.miAddValteZo, 0)
        pick(photo())
        assertEquals(View.GONE, view(R.id.groupEmptyStateValteZo).visibility)
        // Width 120 means the photo is shown at its own size; the editor also keeps a non-empty
        // copy under filesDir with the picked name.
        assertEquals(120, shownBitmap().width)
        assertTrue(File(main.filesDir, "photo.jpg").length() > 0)
    }

    @Test
    fun effectStripShowsNamesPreviewsLocksAndOneSelection() {
        openEditor()
        pick(null)
        val first = effect(0)
        // Position 0 holds the first seeded effect, which is among the ten unlocked ones, so its
        // lock icon is gone.
        assertEquals("Alien Goggles", first.findViewById<TextView>(R.id.tvEffectNameValteZoListRow).text)
        assertNotNull(first.findViewById<ImageView>(R.id.ivEffectValteZoListRow).drawable)
        assertEquals(View.GONE, first.findViewById<View>(R.id.ivLockValteZoItem).visibility)
        first.performClick()
        // Applying needs a photo.
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast())
        effect(1).performClick()
        idle()
        // Only one overlay shows: selecting position 1 clears the one at position 0.
        assertEquals(View.GONE, effect(0).findViewById<View>(R.id.ivOverlayValteZoList).visibility)
        assertEquals(View.VISIBLE, effect(1).findViewById<View>(R.id.ivOverlayValteZoList).visibility)
        // Position 10 holds id 11, past the ten seeded unlocked effects, so it shows a lock.
        val locked = effect(10)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.ivLockValteZoItem).visibility)
        locked.performClick()
        idle()
        assertTrue(showsText(main, main.getString(R.string.dialog_rewarded_ad_title)))
        // Tapping a locked effect only asks for a rewarded ad, and the selection stays on position
        // 1.
        assertEquals(View.GONE, locked.findViewById<View>(R.id.ivOverlayValteZoList).visibility)
        assertEquals(View.VISIBLE, effect(1).findViewById<View>(R.id.ivOverlayValteZoList).visibility)
    }

    @Test
    fun anUnlockedEffectShowsTheServicesPhotoWithBannerAndNativeAds() {
        MobileAds.testFill = true
        openEditor()
        applyFirstEffect()
        // The service map keeps uploads and outputs by name. After one effect exactly one output
        // exists, and the editor holds its bytes unchanged.
        val output = FilterServiceServer.files.filterKeys { it.endsWith("_output.jpg") }.values.single()
        assertArrayEquals(output, editor.filteredImage)
        assertEquals(View.VISIBLE, view(R.id.btnShareValteZo).visibility)
        // Looks for the loader dialog with a native ad container. With fill on, it holds one ad
        // view whose headline reads Test ad.
        val loader = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.adContainerLoader) != null }
        assertEquals(1, loader.findViewById<ViewGroup>(R.id.adContainerLoader).childCount)
        assertEquals("Test ad", loader.findViewById<TextView>(R.id.tvAdHeadline).text)
        assertEquals(1, (view(R.id.bannerAdValteZo) as ViewGroup).childCount)
    }

    @Test
    fun aFailingServiceShowsTheErrorAndNoButtons() {
        openEditor()
        pick(photo())
        // Stopping the server after the pick makes the effect call fail.
        FilterServiceServer.stop()
        effect(0).performClick()
        // appears is used because the message may show and go within a single idle.
        waitFor("the error") { appears(main, "Error applying effect. Please try again.") }
        assertEquals(View.GONE, view(R.id.groupButtonValteZo).visibility)
    }

    @Test
    fun holdingThePhotoShowsTheOriginalAndReleasingTheFilteredOne() {
        openEditor()
        applyFirstEffect()
        // Pixel (10, 10) lies in the left half, which has the given colour in the source photo.
        val filtered = shownBitmap().getPixel(10, 10)
        val original = BitmapFactory.decodeFile(File(main.filesDir, "photo.jpg").path).getPixel(10, 10)
        val time = SystemClock.uptimeMillis()
        // Pressing shows the original decoded from the editor's copy; lifting brings back the
        // filtered bitmap.
        view(R.id.ivValteZo).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(original, shownBitmap().getPixel(10, 10))
        view(R.id.ivValteZo).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(filtered, shownBitmap().getPixel(10, 10))
        assertNotEquals(original, filtered)
    }

    @Test
    fun savingWritesToPicturesAndOffersRatingOrAnInterstitial() {
        openEditor()
        applyFirstEffect()
        view(R.id.btnDownloadValteZo).performClick()
        // Saved files go to Pictures/<app name>. The single file there is named after the effect
        // plus a number and holds the filtered bytes.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), main.getString(R.string.app_name))
        val saved = folder.listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("alien_goggles_\\d+\\.jpg")))
        assertArrayEquals(editor.filteredImage, saved.readBytes())
        assertEquals(main.getString(R.string.text_download_successful), ShadowToast.getTextOfLatestToast())
        // After the first save a rating sheet shows; its rate button opens the store page for the
        // app's package.
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.btnRateNowRateUs).performClick()
        val store = started(main, Intent.ACTION_VIEW)
        assertEquals(Uri.parse("market://details?id=garrorix.artistic.magic.filters"), store.data)
        // A second save shows the sheet again, and Later hides it.
        view(R.id.btnDownloadValteZo).performClick()
        var sheetView: View = ShadowDialog.getLatestDialog().findViewById(R.id.btnLaterRateUs)
        sheetView.performClick()
        // Walks up from the button to the view whose layout params hold a BottomSheetBehavior,
        // which is the sheet itself.
        while ((sheetView.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior !is BottomSheetBehavior<*>) {
            sheetView = sheetView.parent as View
        }
        // The sheet slides away (an animation that does not run to its end here).
        val state = BottomSheetBehavior.from(sheetView).state
        assertTrue(state == BottomSheetBehavior.STATE_HIDDEN || state == BottomSheetBehavior.STATE_SETTLING)
        // With an interstitial loaded it shows instead of the sheet.
        MobileAds.testFill = true
        // Back and the FAB open a fresh editor, which loads its ads with fill on.
        main.onBackPressed()
        main.findViewById<View>(R.id.fabMainActivity)!!.performClick()
        idle()
        applyFirstEffect()
        val dialogs = ShadowDialog.getShownDialogs().size
        view(R.id.btnDownloadValteZo).performClick()
        // The number of shown dialogs is unchanged, so no rating sheet was added for this save.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun sharingOffersTheSavedPhotoThroughTheFileProvider() {
        openEditor()
        applyFirstEffect()
        view(R.id.btnShareValteZo).performClick()
        // sharedIntent unwraps the chooser. The stream uri uses the FileProvider authority with a
        // read grant, and reading it through the resolver returns the filtered bytes.
        val share = sharedIntent(main)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("garrorix.artistic.magic.effect.fileprovider", uri.authority)
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(editor.filteredImage, main.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }

    @Test
    fun aLockedEffectUnlocksOnlyThroughAWatchedRewardedAd() {
        openEditor()
        pick(null)
        // Without ad fill, confirming the reward dialog fails to load the ad and toasts the ad
        // error.
        effect(10).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(main.getString(R.string.error_ad_load), ShadowToast.getTextOfLatestToast())
        MobileAds.testFill = true
        main.onBackPressed()
        main.findViewById<View>(R.id.fabMainActivity)!!.performClick()
        idle()
        pick(null)
        effect(10).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // A watched ad unlocks five effects: positions 10 to 14 lose the lock, while position 15
        // keeps it.
        waitFor("the unlocked strip") { effect(14).findViewById<View>(R.id.ivLockValteZoItem).visibility == View.GONE }
        assertEquals(View.GONE, effect(10).findViewById<View>(R.id.ivLockValteZoItem).visibility)
        assertEquals(View.VISIBLE, effect(15).findViewById<View>(R.id.ivLockValteZoItem).visibility)
    }

    @Test
    fun unlockingOpensFiveEffectsBelowThirtySixThenOneAndAlwaysMovesByFive() {
        main = launch()
        val unlocked = mutableListOf<List<Int>>()
        // Delegates every DAO call to Koin's DAO except unlockEffects, which records the ids
        // instead of writing them.
        val dao = object : EffectDao by GlobalContext.get().koin.get<EffectDao>() {
            override fun unlockEffects(idList: List<Int>, isEffectUnlocked: Boolean) { unlocked += idList }
        }
        val repository = ValteZoRepository(dao)
        // Worked cases: from index 10 the ids are 11 to 15, from 35 they are 36 to 40, and from 36
        // only 37, the last id. The stored index still moves by five each time.
        for (index in listOf(10, 35, 36)) {
            AppPref.lastUnlockIndex = index
            runBlocking { repository.unlockEffects() }
            assertEquals(index + 5, AppPref.lastUnlockIndex)
        }
        assertEquals(listOf((11..15).toList(), (36..40).toList(), listOf(37)), unlocked)
    }

    @Test
    fun theUploadIsReusedOnlyForTheSamePhoto() {
        main = launch()
        val repository = ValteZoRepository(GlobalContext.get().koin.get())
        // Counts uploads by the _input.jpg suffix in the service's file map.
        val uploads = { FilterServiceServer.files.keys.count { it.endsWith("_input.jpg") } }
        val before = uploads()
        val photo = photo()
        // Three calls make two uploads. The second call with id 1 reuses the first upload despite
        // a new style, while id 2 uploads the same file again.
        for ((style, id) in listOf("aqua" to 1L, "sunday" to 1L, "aqua" to 2L)) {
            assertTrue(runBlocking { repository.applyFilter(photo, style, id) } is Result.Success<*>)
        }
        assertEquals(before + 2, uploads())
    }
}
