package garrorix.artistic.magic.filters.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import garrorix.artistic.magic.filters.R

import com.google.android.material.bottomappbar.BottomAppBar

import app.ui.menu.ShareMenuItemListener

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate layout
        setContentView(R.layout.activity_main)

        // Look up the navigation controller of the host fragment
        findNavController(R.id.navHostFragment)

        findViewById<BottomAppBar>(R.id.bottomAppBar).apply {
            replaceMenu(R.menu.menu_bottom_app_bar)
            // Bottom bar menu clicks go to the share handler.
            setOnMenuItemClickListener(ShareMenuItemListener(this@MainActivity))
        }
    }
}
