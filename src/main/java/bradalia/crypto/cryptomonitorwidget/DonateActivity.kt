package bradalia.crypto.cryptomonitorwidget

import android.support.v7.app.AppCompatActivity

/** Started by the settings screen's donate button, which MainActivity takes off the screen. */
class DonateActivity : AppCompatActivity()
