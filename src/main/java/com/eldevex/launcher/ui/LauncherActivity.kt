/*
 * Swaps what is shown inside the single FrameLayout `screen` according to `screenState`: `show`
 * sets a new state and calls `refreshView`, which clears the screen and adds the view for that
 * state. Keypad, admin panel, default-app code view and migration view report back through the
 * callbacks below, and each callback moves to another state through `show`. While resumed,
 * `ticker` refreshes the main view's clock and battery once a second. Permission results come back
 * here and are handed to the admin or migration view that asked for them.
 */
package com.eldevex.launcher.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import api.model.AppEntry
import app.ui.helpers.ClickActionListener
import com.eldevex.launcher.EldeVexLauncherApplication
import com.eldevex.launcher.R
import com.eldevex.launcher.ui.admin.AdminView
import com.eldevex.launcher.ui.dialog.CodeInputView
import com.eldevex.launcher.ui.dialog.StartDefaultApplicationCodeInputView
import com.eldevex.launcher.ui.main.MainView
import com.eldevex.launcher.ui.update.UpdateApplicationView
import presenter.MainPresenter
import kotlin.math.abs

/**
 * The HOME activity. It shows the first-configuration screen while no application list is stored,
 * otherwise the main screen, and swaps in the admin code keypad, the admin panel, the default-app
 * code screen and the migration screen.
 */
class LauncherActivity : AppCompatActivity(), AdminView.AdminCallback, StartDefaultApplicationCodeInputView.PinInputListener,
        UpdateApplicationView.Callback, MainPresenter, CodeInputView.Listener {

    /** Where the launcher was left, persisted by name so a recreated activity returns there. */
    enum class ViewContext { BASE, ADMIN }

    /**
     * `INIT_APP_CONFIG_PROGRESS` shows the same configuration layout as `INIT_APP_CONFIG`, with
     * its button disabled and the progress view shown.
     */
    enum class State { INIT_APP_CONFIG, INIT_APP_CONFIG_PROGRESS, MAIN, ADMIN_CODE, ADMIN, DEFAULT_APP_CODE, MIGRATION }

    /**
     * Mutable holder, so code outside the activity can change the state directly;
     * `LauncherInitCallback` calls `update` and then `refreshView` itself.
     */
    class ScreenState(var state: State) {
        fun update(state: State) {
            this.state = state
        }
    }

    /**
     * Starts as `MAIN`, but `onCreate` replaces it before the first `refreshView`.
     */
    @JvmField
    val screenState = ScreenState(State.MAIN)

    private val app get() = EldeVexLauncherApplication.appContext as EldeVexLauncherApplication
    private lateinit var screen: FrameLayout
    /**
     * `mainView` is kept across refreshes and reused. `adminView` and `pinView` are cleared by
     * `refreshView` once their state is left. `updateView` is built by `startMigration` and kept.
     */
    var mainView: MainView? = null
    var adminView: AdminView? = null
    var updateView: UpdateApplicationView? = null
    var pinView: StartDefaultApplicationCodeInputView? = null

    /** Keeps the status bar's date, time and battery current while the main screen is shown. */
    private val ticker: Runnable = object : Runnable {
        override fun run() {
            mainView?.takeIf { it.isAttachedToWindow }?.apply {
                updateDateTime()
                updateBatteryStatus()
            }
            // Reschedules itself whether or not the main view is attached; only the
            // `removeCallbacks` calls in `onResume` and `onPause` stop the chain.
            screen.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher_activity)
        screen = ActivityCompat.requireViewById(this, R.id.launcherScreen)
        ActivityCompat.requireViewById<View>(this, R.id.launcherAdminButton).setOnClickListener { show(State.ADMIN_CODE) }
        ActivityCompat.requireViewById<View>(this, R.id.launcherCloseButton).setOnClickListener { show(State.MAIN) }
        // A missing application list takes priority over a saved admin context, so a device
        // without a list always starts on the configuration screen.
        screenState.update(when {
            app.applicationListLoader.getCachedApplications() == null -> State.INIT_APP_CONFIG
            // Left in the admin panel: the code is asked again before it reopens.
            app.storage.viewContext == ViewContext.ADMIN -> State.ADMIN_CODE
            else -> State.MAIN
        })
        if (intent.getBooleanExtra("crash", false)) {
            Toast.makeText(this, getString(R.string.launcher_restarted_after_crash), Toast.LENGTH_LONG).show()
        }
        if (app.storage.terminalLockModeActive && app.lockTaskManager.isDeviceOwner()) {
            app.lockTaskManager.setLockMode(this, true)
        }
        // At this point `adminView` is still null, so only the toast part of the uninstall result
        // takes effect here.
        handleUninstallResult(intent)
        refreshView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleUninstallResult(intent)
    }

    /** The result of a silent uninstall started from an admin row comes back as "appUninstall". */
    private fun handleUninstallResult(intent: Intent) {
        val appType = intent.getStringExtra("appUninstall") ?: return
        // Removing the extra keeps a later handling of the same Intent object from showing the
        // toast again.
        intent.removeExtra("appUninstall")
        val packageId = app.applicationListLoader.getCachedApplications()?.firstOrNull { it.type == appType }?.packageId
        // An app type no longer in the cached list counts as removed, as does a package that
        // cannot be found.
        val removed = packageId == null || !isInstalled(packageId)
        Toast.makeText(this, getString(if (removed) R.string.launcher_uninstalled else R.string.launcher_uninstall_failed), Toast.LENGTH_SHORT).show()
        adminView?.updateAppViews()
    }

    override fun onResume() {
        super.onResume()
        // With the app-switching lock on, coming back to the launcher asks for the code before the
        // default application is started again.
        if (screenState.state == State.MAIN && app.storage.prefs.getBoolean("changingAppLockEnable", false)
                && app.storage.defaultApplication != null) {
            show(State.DEFAULT_APP_CODE)
        }
        mainView?.apply {
            updateRotationIcon()
            updateBluetoothIcon()
            updateWifiStatus(false)
        }
        // Removing first keeps a single one-second chain even if `onResume` runs twice without
        // `onPause`. `run` updates at once and then schedules the next tick.
        screen.removeCallbacks(ticker)
        ticker.run()
    }

    override fun onPause() {
        screen.removeCallbacks(ticker)
        super.onPause()
    }

    override fun onDestroy() {
        mainView?.let {
            // Done only when a main view was ever built, since the receivers belong to it.
            unregisterReceiver(it.wifiReceiver)
            unregisterReceiver(it.bluetoothReceiver)
        }
        super.onDestroy()
    }

    private fun show(state: State) {
        screenState.update(state)
        refreshView()
    }

    fun refreshView() {
        val state = screenState.state
        ActivityCompat.requireViewById<View>(this, R.id.launcherAdminButton).visibility = if (state == State.MAIN) View.VISIBLE else View.GONE
        ActivityCompat.requireViewById<View>(this, R.id.launcherCloseButton).visibility = if (state == State.MIGRATION) View.VISIBLE else View.GONE
        // The old keypad's lock time is cleared before the reference is dropped. A new
        // `DEFAULT_APP_CODE` view sets its own time below.
        pinView?.lockTimestamp = null
        pinView = null
        // Every state except `ADMIN` stores `BASE`, so after a restart the launcher asks for the
        // admin code only if it was last left in the panel.
        if (state != State.ADMIN) {
            adminView = null
            app.storage.setViewContext(ViewContext.BASE)
        }
        // A MIGRATION_APP entry whose package is installed is offered on the main screen.
        val migration = app.applicationListLoader.getCachedApplications()?.firstOrNull { entry ->
            entry.features?.any { it.type == "MIGRATION_APP" } == true && isInstalled(entry.packageId)
        }
        ActivityCompat.requireViewById<TextView>(this, R.id.launcherMigrationButton).apply {
            visibility = if (state == State.MAIN && migration != null) View.VISIBLE else View.GONE
            text = migration?.name
            // The click listener captures the entry found in this refresh. A later list change
            // takes effect only on the next `refreshView`.
            setOnClickListener { migration?.let { startMigration(it.type) } }
        }
        // Old views are detached before the new one is added, so exactly one child view is left,
        // or none when the `MIGRATION` branch returns early.
        screen.removeAllViews()
        val view: View = when (state) {
            State.INIT_APP_CONFIG, State.INIT_APP_CONFIG_PROGRESS -> layoutInflater.inflate(R.layout.launcher_init_config, screen, false).apply {
                val inProgress = state == State.INIT_APP_CONFIG_PROGRESS
                findViewById<View>(R.id.initConfigButton)!!.apply {
                    setOnClickListener(ClickActionListener(3, this@LauncherActivity))
                    isEnabled = !inProgress
                }
                findViewById<View>(R.id.initConfigProgress)!!.visibility = if (inProgress) View.VISIBLE else View.GONE
            }
            // A reused main view has its tiles cleared and reloaded. A new one gets this activity
            // as presenter, so tile taps reach `onApplicationSelected`.
            State.MAIN -> (mainView?.apply {
                binding.applicationsContainer.removeAllViews()
                loadApplications()
            } ?: MainView(this, null).also {
                it.presenter = this
                mainView = it
            }).also {
                it.updateRotationIcon()
                it.updateBluetoothIcon()
                it.updateWifiStatus(false)
                it.updateDateTime()
                it.updateBatteryStatus()
            }
            State.ADMIN_CODE -> CodeInputView(this, null).also { it.listener = this }
            State.ADMIN -> AdminView(this, null).also {
                it.setCallback(this)
                it.loadRemoteServerSettings()
                it.updateLockMode()
                it.populateDefaultLaunchers()
                // `updating` is raised around the programmatic `isChecked` change, so listeners
                // that check it ignore this change.
                it.updating = true
                it.views.modeToggleButton.isChecked = app.storage.prefs.getBoolean("changingAppLockEnable", false)
                it.updating = false
                it.updateAppViews()
                adminView = it
                // Persisted so that a recreated activity starts in `ADMIN_CODE`; see `onCreate`.
                app.storage.setViewContext(ViewContext.ADMIN)
            }
            State.DEFAULT_APP_CODE -> StartDefaultApplicationCodeInputView(this, null).also {
                it.setCallback(this)
                pinView = it
                // The keypad is stamped with the current time before `updateCountdown` reads it.
                it.lockTimestamp = System.currentTimeMillis()
                it.updateCountdown()
            }
            // With no `updateView` the method returns after the screen was cleared, leaving it
            // empty. `startMigration` builds the view before switching to this state.
            State.MIGRATION -> updateView ?: return
        }
        screen.addView(view)
    }

    /**
     * A null package id counts as not installed, without asking the package manager.
     */
    private fun isInstalled(packageId: String?): Boolean = packageId != null &&
            try {
                packageManager.getPackageInfo(packageId, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

    /** Shows the migration screen and starts its version check, download and install. */
    fun startMigration(appType: String) {
        // Built before `show`, so the `MIGRATION` branch of `refreshView` finds and attaches it
        // before the migration starts.
        updateView = UpdateApplicationView(this, null).also {
            it.setCallback(this)
        }
        show(State.MIGRATION)
        updateView?.setDataAndStartMigration(appType)
    }

    // MainPresenter: a main-screen tile was tapped.
    override fun onApplicationSelected(entry: AppEntry) {
        app.lockTaskManager.launchApp(entry.type)
    }

    // CodeInputView.Listener: the admin code was right.
    override fun onCodeAccepted() = show(State.ADMIN)

    override fun onCodeCancelled() = show(State.MAIN)

    // StartDefaultApplicationCodeInputView.PinInputListener
    override fun onPinEntered(code: String): Boolean {
        // A stored null never equals the non-null entered code, so with no admin password every
        // code is refused. The `false` result lets `ConfirmClickListener` count the wrong attempt.
        if (code != app.storage.prefs.getString("user_pass", null)) {
            return false
        }
        show(State.MAIN)
        return true
    }

    /**
     * The main screen is restored before the default application is launched, so returning to the
     * launcher shows the main screen.
     */
    override fun onLockExpired() {
        show(State.MAIN)
        app.storage.defaultApplication?.let { app.lockTaskManager.launchApp(it) }
    }

    // AdminView.AdminCallback
    override fun onLockTerminal() {
        // Re-applies the stored lock-mode flag only when the app is device owner; the screen
        // returns to main either way.
        if (app.lockTaskManager.isDeviceOwner()) {
            app.lockTaskManager.setLockMode(this, app.storage.terminalLockModeActive)
        }
        onDismiss()
    }

    /**
     * Reloads the tiles without changing state or rebuilding the main view.
     */
    override fun onBack() {
        mainView?.binding?.applicationsContainer?.removeAllViews()
        mainView?.loadApplications()
    }

    override fun getLauncherActivity(): LauncherActivity = this

    override fun showMessage(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    override fun onDismiss() = show(State.MAIN)

    // UpdateApplicationView.Callback
    override fun onInfo(info: String) = showMessage(info)

    override fun onWarning(warning: String) = showMessage(warning)

    override fun onCancel() = show(State.MAIN)

    override fun onUpdateClicked(appType: String?) {
        appType?.let { updateView?.setDataAndStartMigration(it) }
    }

    /**
     * Resumes what asked for a permission: 1 is the terminal-ID removal, abs(appType.hashCode())
     * + 100 an install (or the migration download) and + 200 an update.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is cancelled, or any denied permission leaves the
        // interrupted action undone.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            return
        }
        if (requestCode == 1) {
            adminView?.deleteTerminalId()
            return
        }
        val appType = app.applicationListLoader.getCachedApplications()?.map { it.type }
                ?.firstOrNull { requestCode - abs(it.hashCode()) == 100 || requestCode - abs(it.hashCode()) == 200 } ?: return
        when {
            // While migrating, any matching code resumes the download, whether it is the install
            // or the update offset.
            screenState.state == State.MIGRATION -> updateView?.startDownload()
            requestCode - abs(appType.hashCode()) == 100 -> adminView?.activateAppType(appType)
            else -> adminView?.showAppVersions(appType)
        }
    }
}
