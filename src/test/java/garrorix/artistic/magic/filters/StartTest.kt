/*
 * Smoke test of a normal start. After launch it checks the bottom bar with its share item, the
 * FAB, and the gallery grid inside the nav host's HomeFragment. It also checks that Koin can build
 * the editor's view model. Finally it draws the window into a PNG file.
 */
package garrorix.artistic.magic.filters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.android.material.bottomappbar.BottomAppBar
import garrorix.artistic.magic.filters.fragment.HomeFragment
import garrorix.artistic.magic.filters.viewmodel.ValteZoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppDriver() {

    @Test
    fun launcherOpensHomeScreenWithBarFabAndAllModules() {
        val main = launch()
        val bar = main.findViewById<BottomAppBar>(R.id.bottomAppBar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertNotNull(bar.menu.findItem(R.id.miShareHome))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fabMainActivity).visibility)
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is HomeFragment)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rvHome).visibility)
        // The editor's view model resolves only when all three modules are loaded.
        assertNotNull(GlobalContext.get().koin.get<ValteZoViewModel>())
        // The output path comes from the screenshot system property, or else a file under target.
        screenshot(main.window.decorView, File(System.getProperty("screenshot", "target/start-screen.png")))
    }

    private fun screenshot(view: View, file: File) {
        // Uses the laid-out size of the decor view; NATIVE graphics mode makes draw render real
        // pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates missing parent folders; absoluteFile gives a relative path a parent to create.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
