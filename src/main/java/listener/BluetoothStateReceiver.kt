package listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.eldevex.launcher.ui.main.MainView

/** Redraws the main screen's Bluetooth button when Bluetooth is switched on or off. */
class BluetoothStateReceiver(private val mainView: MainView) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        mainView.updateBluetoothIcon()
    }
}
