/*
 * Handles taps on two status-bar buttons, chosen by the mode given at construction: 0 flips the
 * system auto-rotate setting, and any other value flips Wi-Fi. After either action it asks
 * MainView to redraw the matching indicator.
 */
package listener

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import com.eldevex.launcher.ui.main.MainView

/**
 * Status-bar buttons of the main screen: mode 0 toggles auto-rotate (asking for the
 * write-settings right first when missing), mode 1 toggles Wi-Fi, or opens the Wi-Fi settings
 * where the system refuses.
 */
class MainViewClickListener(private val mainView: MainView, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = mainView.context
        when (mode) {
            0 -> {
                if (Settings.System.canWrite(context)) {
                    // A missing setting reads as 0, so the first tap turns auto-rotate on.
                    val rotation = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                    Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, if (rotation == 1) 0 else 1)
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                    // that is not an Activity.
                    context.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                mainView.updateRotationIcon()
            }
            else -> {
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                @Suppress("DEPRECATION")
                if (!wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled)) {
                    context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                mainView.updateWifiStatus(true)
            }
        }
    }
}
