/*
 * Shared base for the Robolectric tests. Before each test it starts the filter service server,
 * mounts external storage at the public folders so FileProvider can serve saved pictures, and
 * empties FileProvider's root cache. After each test it stops the server, clears Koin,
 * preferences, ad fill and the delete-dialog flag, then fails if the main thread threw. launch
 * drives SplashActivity into MainActivity. The other helpers advance the paused main looper and
 * read the intents an activity started.
 */
package garrorix.artistic.magic.filters

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import garrorix.artistic.magic.filters.activity.MainActivity
import garrorix.artistic.magic.filters.activity.SplashActivity
import garrorix.artistic.magic.filters.sharedpref.AppPref
import com.google.android.gms.ads.MobileAds
import filterservice.FilterServiceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/**
 * Starts the app as a person does (launcher SplashActivity, then MainActivity) with the filter
 * service stand-in running, and resets the state that outlives one test in the JVM.
 */
abstract class AppDriver {
    /** What the main thread threw outside a test's own calls (on a device, a crash). */
    private val crashes = mutableListOf<Throwable>()

    @Before
    fun startFilterService() {
        // Uncaught exceptions on this thread are collected instead of ending the run, so
        // resetProcessState can fail the test with them after the other resets are done.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        FilterServiceServer.start()
        // Files left from an earlier test would be counted by tests that look up uploads and
        // outputs in this map.
        FilterServiceServer.files.clear()
        // As on a device, storage is mounted and the public Pictures folder lies inside it (FileProvider's root).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        // FileProvider keeps its roots for the process; each test has new folders.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun resetProcessState() {
        // Test classes in other sandboxes have their own copy of the server.
        FilterServiceServer.stop()
        // Clears Koin's global context, which otherwise lives on in the JVM into the next test's
        // launch.
        stopKoin()
        // Clears preferences that tests rely on, such as the seeding flag and the unlock index.
        AppPref.clear()
        // Restores the default that HomeTest turns off to delete without a confirmation.
        ArtisticValteZo.showDeleteDialog = true
        MobileAds.testFill = false
        Thread.currentThread().uncaughtExceptionHandler = null
        // Compared as lists, so a failure message prints every collected throwable.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /**
     * Starts the app. Unless [awaitSeeding] is false, waits for the effect catalogue's seeding: left
     * running, it would set AppPref's flag after the reset, and the next test would not seed.
     */
    fun launch(storage: Boolean = true, awaitSeeding: Boolean = true): MainActivity {
        // Granted before any activity is built; with storage false, HomeTest gets the permission
        // request instead.
        if (storage) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // SplashActivity must start the next screen and finish. Its start intent is reused to
        // build MainActivity, so that activity gets the same extras.
        val next = shadowOf(splash).nextStartedActivity
        assertTrue(splash.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also {
            idle()
            if (awaitSeeding) waitFor("seeding") { AppPref.isEffectListInitialized }
        }
    }

    /** Runs what the main thread has due, letting its clock go on a little for frames and animations. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Whether [text] comes to show, task by task on the main thread (a snackbar here is shown and
     * times out within one idle).
     */
    fun appears(activity: Activity, text: String): Boolean =
        (0..50).any { showsText(activity, text) || shadowOf(Looper.getMainLooper()).runOneTask().let { false } }

    /** Whether [text] shows in the activity or in any shown dialog. */
    fun showsText(activity: Activity, text: String): Boolean =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }
            .map { it.window!!.decorView }).any { hasText(it, text) }

    private fun hasText(view: View, text: String): Boolean = view.visibility == View.VISIBLE &&
        ((view as? TextView)?.text?.toString() == text ||
            (view is ViewGroup && (0 until view.childCount).any { hasText(view.getChildAt(it), text) }))

    /** The next activity that [activity] started with [action]. */
    fun started(activity: Activity, action: String): Intent =
        generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == action }

    /** The intent that a chooser started by [activity] wraps. */
    fun sharedIntent(activity: Activity): Intent =
        started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)!!

    /** Lets background work (Room, coroutines, the filter service) post back until [done]. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Wall time, not the looper's clock, because background threads run on real time; 20
        // seconds bounds the whole wait.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // The pause gives background threads time to post between idles.
            Thread.sleep(20)
        }
    }
}
