package garrorix.artistic.magic.filters.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Sets no layout of its own; finishing right away keeps Back from returning here.
 */
class SplashActivity : AppCompatActivity() {

    // Override onCreate method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Transition to MainActivity
        startActivity(Intent(this, MainActivity::class.java))

        // Kill this Activity
        finish()
    }
}
