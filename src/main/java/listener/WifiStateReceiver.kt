package listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.eldevex.launcher.ui.main.MainView

/** Redraws the main screen's Wi-Fi label and connection icon when the network state changes. */
class WifiStateReceiver(private val mainView: MainView) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        mainView.updateWifiStatus(false)
        mainView.updateBatteryStatus()
    }
}
