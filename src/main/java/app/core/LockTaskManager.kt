/*
 * Locks an Android device into a kiosk-style mode when the app is device owner, driving
 * DevicePolicyManager through one admin component built from AdminReceiver. setLockMode turns user
 * restrictions, status bar, keyguard, the update window, the stay-awake setting, the lock task
 * allowlist and the persistent home activity on or off together, then starts or stops lock task on
 * the given activity. setDefaultHome swaps the persistent home handler on its own. launchApp finds
 * a cached application by its type tag, applies the app switching lock rules stored in
 * preferences, and starts it with extras that tell it whether to validate closing.
 */
package app.core

import android.app.Activity
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.app.admin.SystemUpdatePolicy
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import com.eldevex.launcher.receiver.AdminReceiver
import com.eldevex.launcher.ui.LauncherActivity

/**
 * Policy and activity manager handles are fetched once at construction, and every policy call
 * below passes adminComponent, so AdminReceiver must be the active admin for those calls to
 * succeed.
 */
class LockTaskManager(
    private val context: Context,
    @JvmField val preferences: AppPreferences,
    private val appConfig: ApplicationListLoader
) {

    @JvmField val adminComponent: ComponentName = ComponentName(context, AdminReceiver::class.java)
    @JvmField val devicePolicy: DevicePolicyManager =
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    private val activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    val lockTaskPackages = listOf(
        "com.teamviewer.host.market",
        "com.sand.airdroid",
        "com.anydesk.anydeskandroid"
    )

    fun isDeviceOwner(): Boolean {
        return devicePolicy.isDeviceOwnerApp(context.packageName)
    }

    /**
     * Only acts when this app is device owner; otherwise it returns with nothing changed.
     */
    fun setDefaultHome(componentName: ComponentName) {
        if (!this.isDeviceOwner()) return
        val intentFilter = IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }
        // Finds the package that currently answers a bare HOME intent so that its persistent
        // preference, and the target's, are cleared before the new one is added.
        val resolved = context.packageManager.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val launcherPackageName = resolved?.activityInfo?.packageName
        val packageName = componentName.packageName
        devicePolicy.clearPackagePersistentPreferredActivities(this.adminComponent, packageName)
        devicePolicy.clearPackagePersistentPreferredActivities(this.adminComponent, launcherPackageName)
        // The filter declares DEFAULT as well as HOME because implicit activity starts only match
        // filters that declare the DEFAULT category.
        devicePolicy.addPersistentPreferredActivity(this.adminComponent, intentFilter, componentName)
    }

    /**
     * With enable true, this applies the restrictions and makes this app the home activity before
     * starting lock task; with false, it reverses each setting and then stops lock task.
     */
    fun setLockMode(activity: Activity, enable: Boolean) {
        val sdkInt = Build.VERSION.SDK_INT
        // no_safe_boot is applied only on API 23 and above, the same gate used below for status
        // bar, keyguard and update policy.
        if (sdkInt >= Build.VERSION_CODES.M) setUserRestriction("no_safe_boot", enable)
        setUserRestriction("no_factory_reset", enable)
        setUserRestriction("no_add_user", enable)
        setUserRestriction("no_physical_media", enable)
        setUserRestriction("no_adjust_volume", enable)

        if (sdkInt >= Build.VERSION_CODES.M) {
            devicePolicy.setStatusBarDisabled(this.adminComponent, enable)
            devicePolicy.setKeyguardDisabled(this.adminComponent, enable)
            if (enable) {
                // Window bounds are minutes after midnight, so 60 and 120 confine automatic system
                // updates to 01:00 to 02:00 local time; null on disable removes the policy.
                devicePolicy.setSystemUpdatePolicy(adminComponent, SystemUpdatePolicy.createWindowedInstallPolicy(60, 120))
            } else {
                devicePolicy.setSystemUpdatePolicy(this.adminComponent, null)
            }
        }

        // allow screen on while plugged in
        try {
            // AC, USB and wireless are 1, 2 and 4, so enabling writes "7" and keeps the screen on
            // for any charger, while "0" turns this off; failures are only logged so the rest of
            // the setup still runs.
            devicePolicy.setGlobalSetting(
                adminComponent,
                Settings.Global.STAY_ON_WHILE_PLUGGED_IN,
                if (enable) (android.os.BatteryManager.BATTERY_PLUGGED_AC or android.os.BatteryManager.BATTERY_PLUGGED_USB or android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS).toString() else "0"
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // This allowlist is written in both modes and replaces any earlier one, including the
        // narrower list launchApp may have set.
        val packagesToLockTask = mutableListOf<String>().apply {
            add(Intent.ACTION_VIEW)
            add(context.packageName)
            add("com.teamviewer.host.market")
            add("com.sand.airdroid")
        }.toTypedArray()

        devicePolicy.setLockTaskPackages(adminComponent, packagesToLockTask)

        val intentFilter = IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }
        // Same HOME resolution as setDefaultHome; whichever package currently handles HOME loses
        // its persistent preference in both modes.
        val resolved = context.packageManager.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val launcherPackageName = resolved?.activityInfo?.packageName

        devicePolicy.clearPackagePersistentPreferredActivities(this.adminComponent, launcherPackageName)

        if (enable) {
            // Pins LauncherActivity as home so the home button returns here while locked.
            devicePolicy.addPersistentPreferredActivity(
                adminComponent,
                intentFilter,
                ComponentName(context.packageName, LauncherActivity::class.java.name)
            )
            // Lock task is started only when the package is allowlisted, which avoids the
            // user-confirmed screen pinning that startLockTask falls back to otherwise.
            if (devicePolicy.isLockTaskPermitted(context.packageName)) {
                activity.startLockTask()
            }
        } else {
            // Removes this app's own persistent home preference before leaving lock task, so the
            // system resolves HOME normally again.
            devicePolicy.clearPackagePersistentPreferredActivities(adminComponent, context.packageName)
            activity.stopLockTask()
        }
    }

    /**
     * The key is the raw restriction string, for example "no_add_user".
     */
    fun setUserRestriction(key: String, enable: Boolean) {
        if (enable) {
            devicePolicy.addUserRestriction(adminComponent, key)
        } else {
            devicePolicy.clearUserRestriction(adminComponent, key)
        }
    }

    /**
     * Returns true when the app was started, or when the switching lock names a different default
     * and the launch is skipped on purpose; returns false when no cached app has the tag, the
     * package has no launch intent, or its version is too old.
     */
    fun launchApp(tag: String): Boolean {
        var result = false
        val applications = appConfig.getCachedApplications()
        if (applications != null) {
            // Only the first cached entry whose type equals tag is used.
            val app = applications.firstOrNull { it.getType() == tag }
            if (app != null) {
                val packageId = app.getPackageId()
                val appType = app.getType()
                var ignoreRequiresCloseRestrictionStatus = false

                run {
                    val isDeviceOwner = isDeviceOwner()
                    var password: String? = null
                    var shouldCheckLock = false

                    // In terminal lock mode, the allowlist is narrowed to this app, the target and
                    // two fixed packages so the target can run inside lock task.
                    if (isDeviceOwner && preferences.prefs.getBoolean("terminalLockMode", false)) {
                        devicePolicy.setLockTaskPackages(
                            adminComponent,
                            arrayOf(context.packageName, packageId, "com.teamviewer.host.market", "com.sand.airdroid")
                        )
                    }

                    // Launching this one fixed package id skips the switching lock checks, so
                    // shouldCheckLock stays false.
                    if (packageId != "com.teamviewer.host.market") {
                        if (preferences.prefs.getBoolean("changingAppLockEnable", false)) {
                            shouldCheckLock = true
                            val requiredApp = preferences.getDefaultApplication()
                            // Example: with stored default "ANDROID_POS" and tag "ANDROID_POS",
                            // the default is marked running and the launch goes on; with tag
                            // "ANDROID_KDS", the launch ends early with result true; with a null
                            // default, the launch goes on and the lock check stays on.
                            if (requiredApp != null && requiredApp == appType) {
                                preferences.setDefaultAppRunning(true)
                            } else if (requiredApp != null) {
                                // another application is the locked default one; treated as handled
                                ignoreRequiresCloseRestrictionStatus = true
                                result = true
                            }
                        }
                    }

                    if (ignoreRequiresCloseRestrictionStatus) return@run

                    val launchIntent = context.packageManager.getLaunchIntentForPackage(packageId)
                    // A missing launch intent is treated as the default app being uninstalled, so
                    // the stored default and its running flag are cleared and result stays false.
                    if (launchIntent == null) {
                        Toast.makeText(context, "Domyślna aplikacja została odinstalowana", Toast.LENGTH_SHORT).show()
                        preferences.setDefaultAppRunning(false)
                        preferences.setDefaultApplication(null)
                        return@run
                    }

                    var versionCode: Int? = null

                    if (shouldCheckLock) {
                        // The password is read only when the lock is checked; otherwise the extra
                        // carries null.
                        password = preferences.prefs.getString("user_pass", null)
                        try {
                            versionCode = context.packageManager.getPackageInfo(packageId, 0).versionCode
                        } catch (_: PackageManager.NameNotFoundException) {
                        }
                        // minimum version code that supports the app switching lock
                        val requiredVersion = when (appType) {
                            "ANDROID_POS" -> 283
                            "ANDROID_KIOSK" -> 2
                            "ANDROID_CUSTOMER_DISPLAY" -> 1
                            "ANDROID_KDS" -> 40
                            else -> 0
                        }
                        // Example: a POS app at version code 280 is below 283, so a toast is shown
                        // and nothing starts; unknown types need 0, so any installed version
                        // passes.
                        if (versionCode!! < requiredVersion) {
                            Toast.makeText(
                                context,
                                "Wersja aplikacji nie wspiera trybu \"Blokada przełączania aplikacji\", pobierz najnowszą wersję aplikacji",
                                Toast.LENGTH_SHORT
                            ).show()
                            return@run
                        }
                    }

                    // NEW_TASK is required because context may not be an Activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    launchIntent.putExtra("validateClosingApplication", shouldCheckLock)
                    launchIntent.putExtra("adminUserPassword", password)

                    context.startActivity(launchIntent)
                    result = true
                }

                // Resets the launcher to its base view whenever result is true, including the
                // skipped-launch case.
                if (result) {
                    preferences.setViewContext(LauncherActivity.ViewContext.BASE)
                }
            }
        }
        return result
    }
}
