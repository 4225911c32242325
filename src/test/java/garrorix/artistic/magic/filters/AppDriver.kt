package garrorix.artistic.magic.filters

import android.os.Looper
import garrorix.artistic.magic.filters.activity.MainActivity
import garrorix.artistic.magic.filters.activity.SplashActivity
import garrorix.artistic.magic.filters.sharedpref.AppPref
import com.google.android.gms.ads.MobileAds
import filterservice.FilterServiceServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a person does (launcher SplashActivity, then MainActivity) with the filter
 * service stand-in running, and resets the state that outlives one test in the JVM.
 */
abstract class AppDriver {
    @Before
    fun startFilterService() {
        FilterServiceServer.start()
    }

    @After
    fun resetProcessState() {
        stopKoin()
        AppPref.clear()
        ArtisticValteZo.showDeleteDialog = true
        MobileAds.testFill = false
    }

    fun launch(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertTrue(splash.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets background work (Room, coroutines, the filter service) post back until [done]. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
