/*
 * Configuration screen for one home-screen widget, picked by the id in the launching intent. The
 * nested preference fragment edits values in the app's default shared preferences. While resumed,
 * the activity listens to that store. Each change is read back from the fragment, copied into a
 * preferences file named after the widget id, and shown as the item's summary. A widget update
 * broadcast follows each change.
 */
package bradalia.crypto.cryptomonitorwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.util.Log

class MainActivity : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Once onCreate has run, this holds the intent's id, or INVALID_APPWIDGET_ID when the extra is
     * absent, and is never null, which the later !! uses rely on.
     */
    var appWidgetId: Int? = AppWidgetManager.INVALID_APPWIDGET_ID

    lateinit var settingsFragment: SettingsFragment
    lateinit var preferenceScreen: SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // newInstance puts the id into the fragment's arguments Bundle, which the framework
        // restores when it recreates the fragment.
        settingsFragment = SettingsFragment().newInstance(appWidgetId!!)

        // After a configuration change the framework restores the earlier fragment, and adding
        // another would stack two settings screens, so the restored one is used instead.
        if (fragmentManager.findFragmentById(android.R.id.content) == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, settingsFragment).commit()
        } else {
            settingsFragment = fragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
        }

        Log.d("yeyeyey", "wid id onCreate: " + appWidgetId)
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Builds its summaries from the per-widget file, and gives the activity's listener helpers to
     * read values and set summaries.
     */
    class SettingsFragment : PreferenceFragment() {
        var settingsWidgetId: Int = 0

        /**
         * Called on a throwaway instance, it returns a separate fragment whose arguments carry the
         * id under EXTRA_APPWIDGET_ID.
         */
        fun newInstance(wId: Int): SettingsFragment {
            Log.d("yeyeyey", "settings newInstance wid:  " + wId)
            this.settingsWidgetId = wId
            val args = Bundle()
            args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, wId)
            val fragment = SettingsFragment()
            fragment.arguments = args
            return fragment
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.layout.preferences)
            val bundle = this.arguments
            // getInt yields 0 when the key is missing, so a missing argument reads as widget id 0.
            this.settingsWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
            Log.d("yeyeyey", "onCreateFragm settingsWidgetId: " + this.settingsWidgetId.toString())

            val btnReset = preferenceManager.findPreference("btn_freecoins")
            if (btnReset != null) {

                // Opens a fixed web page through whichever app handles ACTION_VIEW.
                btnReset.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse("https://www.thehodlertimes.com/")
                    startActivity(i)
                    true
                }

            }

            val btnDonate = preferenceManager.findPreference("btn_donate")
            if (btnDonate != null) {

                btnDonate.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    val i = Intent(activity, DonateActivity::class.java)
                    startActivity(i)
                    true
                }

            }

            // Both button items are taken off the displayed screen, so the loop below sees only
            // the list and text settings.
            preferenceScreen.removePreference(preferenceManager.findPreference("btn_freecoins"))

            preferenceScreen.removePreference(preferenceManager.findPreference("btn_donate"))

            // This is the same file name that onSharedPreferenceChanged writes to and the price
            // task uses. The default strings appear only when nothing was saved for this widget.
            val widget_prefs = activity.getSharedPreferences("nsg.cryptowidgetmonitor." + this.settingsWidgetId.toString(), Context.MODE_PRIVATE)
            Log.d("yeyeyey", "onCreateFragm wid id2: " + this.settingsWidgetId.toString())
            val prefs_cryptocurrency = widget_prefs.getString("cryptocurrency", "Select cryptocurrency")
            val prefs_currency = widget_prefs.getString("currency", "Select currency")
            val prefs_wallet = widget_prefs.getString("wallet", "Enter wallet address")
            val prefCount = preferenceScreen.preferenceCount

            Log.d("yeyeyey", "onCreateFragm prefs_currency: " + prefs_currency)
            Log.d("yeyeyey", "onCreateFragm prefs_wallet: " + prefs_wallet)
            // getPreference walks only the screen's direct children, so items nested inside a
            // category are not visited.
            for (i in 0..prefCount - 1) {
                val p = preferenceScreen.getPreference(i)
                if (p is ListPreference) {
                    val listPref = p
                    Log.d("yeyeyey", "KEY: " + listPref.key)
                    if (listPref.key.equals("currency")) {
                        // Returns -1 when the saved text is not a list value, for example the
                        // placeholder Select currency, and then the summary is left as declared.
                        val index_prefs_currency = listPref.findIndexOfValue(prefs_currency)
                        // Set summary to be the user-description for the selected value
                        if (index_prefs_currency >= 0)
                            listPref.summary = listPref.entries[index_prefs_currency]

                    }

                    if (listPref.key.equals("cryptocurrency")) {
                        val index_prefs_cryptocurrency = listPref.findIndexOfValue(prefs_cryptocurrency)
                        // Set summary to be the user-description for the selected value
                        if (index_prefs_cryptocurrency >= 0)
                            listPref.summary = listPref.entries[index_prefs_cryptocurrency]

                    }

                } else if (p is EditTextPreference) {
                    val editTextPref = p
                    if (editTextPref.key.equals("wallet_address")) {
                        editTextPref.summary = prefs_wallet
                    }
                }


            }

        }

        /**
         * The cast throws if key does not name a ListPreference on this screen.
         */
        fun getListPrefVal(key: String?): String
        {
            val listPreference = findPreference(key) as ListPreference
            return listPreference.value
        }

        fun getEdittextPrefVal(key: String?): String
        {
            val editTextPreference = findPreference(key) as EditTextPreference
            return editTextPreference.text
        }

        /**
         * Only currency, cryptocurrency and wallet_address are handled; any other key changes
         * nothing.
         */
        fun setPrefSummary(key: String?, value: String)
        {
            if (key == "currency") {
                val listPref = findPreference(key) as ListPreference
                listPref.summary = value
            } else if (key == "cryptocurrency") {
                val listPref = findPreference(key) as ListPreference
                listPref.summary = value
            }
            else if (key == "wallet_address") {
                val editTextPreference = findPreference(key) as EditTextPreference
                editTextPreference.summary = value
            }
        }
    }

    /**
     * Paired with onPause's unregister, so changes are mirrored only while the activity is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * The three known keys are read from the fragment's own preference rather than from
     * sharedPreferences, then saved per widget and shown as summaries.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        var value: String

        if (key.equals("currency")) {
            value = settingsFragment.getListPrefVal(key)

            val prefs = this.getSharedPreferences("nsg.cryptowidgetmonitor." + appWidgetId, Context.MODE_PRIVATE)
            Log.d("yeyeyey", "wid id: " + appWidgetId)
            prefs.edit().putString("currency", value).apply()
            settingsFragment.setPrefSummary(key, value)

        } else if (key.equals("cryptocurrency")) {

            value = settingsFragment.getListPrefVal(key)

            val prefs = this.getSharedPreferences("nsg.cryptowidgetmonitor." + appWidgetId, Context.MODE_PRIVATE)
            Log.d("yeyeyey", "wid id: " + appWidgetId)
            prefs.edit().putString("cryptocurrency", value).apply()
            settingsFragment.setPrefSummary(key, value)

        } else if (key.equals("wallet_address")) {

            value = settingsFragment.getEdittextPrefVal(key)

            val prefs = this.getSharedPreferences("nsg.cryptowidgetmonitor." + appWidgetId, Context.MODE_PRIVATE)
            Log.d("yeyeyey", "wid id: " + appWidgetId)
            // Saved under wallet, the key the fragment reads for the summary, not under
            // wallet_address.
            prefs.edit().putString("wallet", value).apply()
            settingsFragment.setPrefSummary(key, value)
        }

        // Ask the widget to refresh with the changed settings
        val intent = Intent(this, CoffeeLoggerWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // Only this widget's id is sent. The broadcast goes out for every changed key, including
        // ones no branch above handled.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId!!))
        sendBroadcast(intent)
    }
}
