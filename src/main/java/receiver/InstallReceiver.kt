package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import com.eldevex.launcher.R
import com.eldevex.launcher.ui.update.UpdateApplicationView

/**
 * Install result of the migration screen's package, matched by the action "INSTALL_ACTION_"
 * followed by the package name (the protocol of ApkInstaller).
 */
class InstallReceiver(private val view: UpdateApplicationView, private val packageId: String) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if ("INSTALL_ACTION_$packageId" != intent.action) {
            return
        }
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The installer asks the user first; the final status comes to this receiver afterwards.
            context.startActivity(intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        val installed = try {
            context.packageManager.getPackageInfo(packageId, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (status == PackageInstaller.STATUS_SUCCESS && installed) {
            view.onInstalled()
        } else {
            val failed = context.getString(R.string.launcher_install_failed)
            view.showError(failed)
            // The migration screen is already closed (onCancel before the install): the user sees the toast.
            view.callback?.onWarning(failed)
        }
    }
}
