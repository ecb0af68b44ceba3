/*
 * Drives one app's card in the admin screen: it shows the installed version, the remote version
 * offered by VersionChecker, download progress, and the install, update and uninstall controls. As
 * an RxJava Consumer, accept receives both StateCache download states and VersionChecker check
 * states and sends each to showProgress, installation, error display or updateVersionInfo.
 * refreshStatus is the usual entry point: it reads the installed version, resets the layouts,
 * starts a version check that cancels the previous one through pendingRequest, and recolors the
 * card. The installed and remoteVersion fields decide which buttons appear, and appPackageName and
 * appType must be set before refreshStatus runs.
 */
package com.eldevex.launcher.ui.admin

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.eldevex.launcher.EldeVexLauncherApplication
import com.eldevex.launcher.R
import com.eldevex.launcher.ui.LauncherActivity
import app.core.ApkInstaller
import app.core.AppPreferences
import app.core.LockTaskManager
import app.core.StateCache
import app.core.VersionChecker
import databinding.AppItemBinding
import io.reactivex.functions.Consumer
import app.admin.listeners.AppItemActionListener
import app.admin.listeners.AppItemClickListener
import app.admin.listeners.AppVersionSelectedListener
import app.admin.listeners.PackageInstallReceiver
import api.model.SortableEntry
import util.InstalledVersionLoader
import android.text.TextUtils
import java.io.IOException

class AppUpdateView(context: Context) : FrameLayout(context, null, 0), Consumer<Any> {

    /**
     * Each service is read from the application object at construction, so appContext must be that
     * application class; otherwise the cast throws ClassCastException.
     */
    @JvmField val lockTaskManager: LockTaskManager =
        (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).lockTaskManager
    val versionChecker: VersionChecker =
        (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).versionChecker
    val appPrefs: AppPreferences =
        (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).storage
    val apkCache: StateCache =
        (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).stateCache
    private val packageInstaller: ApkInstaller =
        (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).apkInstaller
    /**
     * Assigned through setCallback or directly; this class only stores it.
     */
    @JvmField var callback: Callback? = null
    /**
     * Used for PackageManager lookups, installation and uninstallation. Both this and appType
     * start empty and must be assigned before any refresh or version check.
     */
    var appPackageName = ""
    /**
     * Keys the stored version-type preference, is compared with the stored default application,
     * and seeds permission and PendingIntent request codes.
     */
    var appType = ""
    /**
     * Set to true by showInstalledVersion and to false when refreshStatus finds no package.
     */
    private var installed = false
    /**
     * Replaced by the result of each ResultState; null means the server offered no version, which
     * hides the install and update buttons.
     */
    var remoteVersion: SortableEntry? = null
    /**
     * True only while refreshStatus runs, including its setSelection call, which can fire the
     * spinner's selection listener.
     */
    var refreshing = false
    /**
     * The last VersionData passed to checkVersion; it is the key used to find and dispose that
     * check's subscription.
     */
    private var pendingRequest: VersionChecker.VersionData? = null
    @JvmField val views: AppItemBinding
    @JvmField val versionAdapter: ArrayAdapter<String>
    private val installReceiver: PackageInstallReceiver

    /**
     * The layout is inflated with attachToRoot false and then added by hand, so the binding wraps
     * the single child. The adapter starts empty, and versionTypeLayout appears only once it holds
     * more than one entry.
     */
    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_app_update, this, false)
        addView(rootView)
        views = AppItemBinding.bind(rootView)
        views.appIcon.setImageResource(R.drawable.nike)
        versionAdapter = ArrayAdapter(context, R.layout.spinner_item, ArrayList<String>())
        versionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        views.versionTypeSpinner.setAdapter(versionAdapter)
        views.versionTypeSpinner.setOnItemSelectedListener(AppVersionSelectedListener(this))
        views.uninstallButton.setOnClickListener(AppItemClickListener(this, 0))
        views.installButton.setOnClickListener(AppItemActionListener(this, 0))
        views.updateButton.setOnClickListener(AppItemClickListener(this, 1))
        views.setDefaultLayout.setOnClickListener(AppItemActionListener(this, 1))
        installReceiver = PackageInstallReceiver(this)
    }

    /**
     * Download states and version-check states arrive through this one method, and their type
     * decides the branch; any other event type is ignored.
     */
    @Throws(IOException::class)
    override fun accept(event: Any) {
        val views = this.views
        if (event is StateCache.State) {
            val state = event as StateCache.State
            if (state is StateCache.State.ProgressState) {
                showProgress(state.progress)
            } else if (state is StateCache.State.DownloadedState) {
                // The double-bang operator throws NullPointerException if a DownloadedState has no
                // path.
                val content = state.filePath!!
                // Buttons are hidden so that no second action can start during installation.
                setButtonVisibility(false)
                views.downloadProgressLayout.setVisibility(View.GONE)
                views.installStatusLayout.setVisibility(View.VISIBLE)
                views.installStatusText.setText("Instalowanie...")
                // A DownloadedState carries the downloaded file path. Receiving one means the download
                // finished, so installation starts and installReceiver gets the result.
                packageInstaller.installPackage(content, context, appPackageName, installReceiver)
            } else if (state is StateCache.State.ErrorState) {
                // After a failed download the buttons and remote info are restored first, so the
                // card stays usable under the error text.
                setButtonVisibility(true)
                updateVersionInfo()
                views.downloadProgressLayout.setVisibility(View.GONE)
                try {
                    // Android throws IllegalArgumentException when the receiver is not registered,
                    // for example if the error came before installation began. That exception is
                    // ignored here.
                    context.unregisterReceiver(installReceiver)
                } catch (ignored: Exception) {
                }
                views.errorText.setVisibility(View.VISIBLE)
                // Falls back to a generic message when the state carries none.
                if (state.message != null) {
                    views.errorText.text = state.message
                } else {
                    views.errorText.setText("Nie udało się pobrać aplikacji z serwera zdalnego")
                }
            }
        } else if (event is VersionChecker.CheckState) {
            val state = event as VersionChecker.CheckState
            // The result may be null, which updateVersionInfo shows as no available version.
            if (state is VersionChecker.CheckState.ResultState) {
                remoteVersion = state.result
                views.loadingLayout.setVisibility(View.GONE)
                updateVersionInfo()
            } else if (state is VersionChecker.CheckState.FailureState) {
                // On failure the remote section and update button stay hidden, and only the error
                // text explains the outcome.
                views.remoteInfoLayout.setVisibility(View.GONE)
                views.loadingLayout.setVisibility(View.GONE)
                views.updateButton.setVisibility(View.GONE)
                views.errorText.setVisibility(View.VISIBLE)
                val errorMessage = state.error
                views.errorText.text = errorMessage
            }
        }
    }

    /**
     * Marks the app installed, hides every transient layout and shows only uninstall. The version
     * check started at the end later fills in the remote section through accept.
     */
    fun showInstalledVersion(version: String?) {
        installed = true
        this.views.errorText.setVisibility(View.GONE)
        this.views.installStatusLayout.setVisibility(View.GONE)
        this.views.downloadProgressLayout.setVisibility(View.GONE)
        this.views.installButton.setVisibility(View.GONE)
        this.views.uninstallButton.setVisibility(View.VISIBLE)
        this.views.remoteInfoLayout.setVisibility(View.GONE)
        this.views.installedVersionText.text = version
        this.views.detailsLayout.setVisibility(View.GONE)
        this.startVersionCheck()
    }

    /**
     * Picks one of four texts from installed and remoteVersion. For example, when installed with a
     * remote version, the update button shows; when not installed and with no remote version, the
     * install button hides and a not-found message appears.
     */
    fun updateVersionInfo() {
        views.remoteInfoLayout.setVisibility(View.VISIBLE)
        val versionCount = versionAdapter.count
        if (versionCount > 1) {
            views.versionTypeLayout.setVisibility(View.VISIBLE)
        } else {
            views.versionTypeLayout.setVisibility(View.GONE)
        }
        val remoteVersionText = views.remoteVersionText
        val updateButton = views.updateButton
        if (installed) {
            if (remoteVersion != null) {
                remoteVersionText.text = "Dostępna nowsza wersja " + remoteVersion!!.title
                updateButton.setVisibility(View.VISIBLE)
            } else {
                remoteVersionText.text = "Brak nowszych wersji"
                updateButton.setVisibility(View.GONE)
            }
        } else {
            updateButton.setVisibility(View.GONE)
            if (remoteVersion != null) {
                remoteVersionText.text = "Dostępna wersja " + remoteVersion!!.title
                this.views.installButton.setVisibility(View.VISIBLE)
            } else {
                remoteVersionText.text = "Nie znaleziono aplikacji na serwerze zdalnym"
                this.views.installButton.setVisibility(View.GONE)
            }
        }
        remoteVersionText.setVisibility(View.VISIBLE)
        // The details section shows only if description or packageId is non-empty, and each label
        // and text pair is toggled on its own. For example, an empty description with a non-empty
        // packageId shows only the package id rows.
        if (remoteVersion != null) {
            val description = remoteVersion?.description
            val packageId = remoteVersion?.packageId
            if (!TextUtils.isEmpty(description) || !TextUtils.isEmpty(packageId)) {
                if (!TextUtils.isEmpty(description)) {
                    this.views.descriptionLabel.setVisibility(View.VISIBLE)
                    views.descriptionText.setVisibility(View.VISIBLE)
                    views.descriptionText.setText(description)
                } else {
                    this.views.descriptionLabel.setVisibility(View.GONE)
                    views.descriptionText.setVisibility(View.GONE)
                }
                this.views.detailsLayout.setVisibility(View.VISIBLE)
                if (!TextUtils.isEmpty(packageId)) {
                    this.views.packageIdLabel.setVisibility(View.VISIBLE)
                    views.packageIdText.setVisibility(View.VISIBLE)
                    views.packageIdText.setText(packageId)
                } else {
                    this.views.packageIdLabel.setVisibility(View.GONE)
                    views.packageIdText.setVisibility(View.GONE)
                }
                this.views.detailsLayout.setVisibility(View.VISIBLE)
            } else {
                this.views.detailsLayout.setVisibility(View.GONE)
            }
        } else {
            this.views.detailsLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Returns true only when access is already held; otherwise it launches one request and returns
     * false, and the caller must try again later. On API 30 and above it opens the
     * all-files-access settings screen. Below that, context must be an Activity (the cast throws
     * otherwise), and WRITE is requested before READ, one per call.
     */
    fun requestStoragePermission(requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) return true
            val intent: Intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.setData(Uri.parse("package:" + context.getPackageName()))
            context.startActivity(intent)
        } else {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    return true
                }

                // The request code combines the app type with the caller's code so cards can be
                // told apart. For example, a hash of -5 with requestCode 3 gives 8.
                ActivityCompat.requestPermissions(
                    (context as Activity),
                    arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                    kotlin.math.abs(this.appType.hashCode()) + requestCode
                )
            } else {
                ActivityCompat.requestPermissions(
                    (context as Activity),
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    kotlin.math.abs(this.appType.hashCode()) + requestCode
                )
            }
        }

        return false
    }

    /**
     * Clamps to 0..100 before display, so 130 shows as 100% and -4 shows as 0%.
     */
    fun showProgress(percent: Int) {
        setButtonVisibility(false)
        this.views.installStatusLayout.setVisibility(View.GONE)
        this.views.downloadProgressLayout.setVisibility(View.VISIBLE)
        this.views.remoteInfoLayout.setVisibility(View.GONE)
        this.views.detailsLayout.setVisibility(View.GONE)
        val progress = if (percent < 0) 0 else if (percent > 100) 100 else percent
        views.downloadProgressBar.setProgress(progress)
        views.progressPercentText.text = progress.toString() + "%"
    }

    /**
     * versionChecker.subscriptions maps each VersionData to a pair whose second element is
     * disposed here, so a stale result cannot reach accept after a newer check starts.
     */
    fun startVersionCheck() {
        val request = pendingRequest
        if (request != null) {
            // Cancel the previous version check before starting a new one
            val subscriptions = versionChecker.subscriptions
            val pair = subscriptions[request]
            if (pair != null) {
                pair.second.dispose()
                subscriptions.remove(request)
            }
        }
        // The request carries the installed version, the app type and that type's stored
        // version-type preference.
        val versionData: VersionChecker.VersionData = VersionChecker.VersionData(
            InstalledVersionLoader.load(
                context, this.appPackageName
            ), this.appType, appPrefs.getVersionType(this.appType)
        )
        versionChecker.checkVersion(versionData, this)
        // The loading layout stays visible until accept gets a CheckState for this request.
        this.views.downloadProgressLayout.setVisibility(View.GONE)
        this.views.errorText.setVisibility(View.GONE)
        this.views.remoteInfoLayout.setVisibility(View.VISIBLE)
        this.views.loadingLayout.setVisibility(View.VISIBLE)
        this.views.updateButton.setVisibility(View.GONE)
        this.views.remoteVersionText.setVisibility(View.GONE)
        this.views.detailsLayout.setVisibility(View.GONE)
        this.pendingRequest = versionData
    }

    /**
     * Deletes the external cache directory contents, then unregisters installReceiver and
     * refreshes. Unlike the ErrorState path, nothing catches the exception here, so this must run
     * only while the receiver is registered.
     */
    fun cleanupAndRefresh() {
        setButtonVisibility(true)
        StateCache.deleteRecursively(
            EldeVexLauncherApplication.appContext.externalCacheDir,
            false
        )
        context.unregisterReceiver(installReceiver)
        refreshStatus()
    }

    /**
     * The default badge and the set-default control appear only when the "changingAppLockEnable"
     * preference is true and the app is installed. The card turns green when the stored default
     * application equals this appType.
     */
    fun updateCardColor() {
        val defaultColor: Int
        val isLockChanging = appPrefs.prefs.getBoolean("changingAppLockEnable", false)
        if (isLockChanging && installed) {
            views.setDefaultLayout.setVisibility(View.VISIBLE)
            val defaultApplication = appPrefs.getDefaultApplication()
            if (defaultApplication != null && (defaultApplication == appType)) {
                views.defaultAppBadge.setVisibility(View.VISIBLE)
                defaultColor = ContextCompat.getColor(context, R.color.on_green_background)
            } else {
                views.defaultAppBadge.setVisibility(View.GONE)
                defaultColor = ContextCompat.getColor(context, R.color.on_primary_container)
            }
        } else {
            views.defaultAppBadge.setVisibility(View.GONE)
            views.setDefaultLayout.setVisibility(View.GONE)
            defaultColor = ContextCompat.getColor(context, R.color.on_primary_container)
        }
        views.card.setCardBackgroundColor(defaultColor)
    }

    fun refreshStatus() {
        refreshing = true
        val views = this.views
        // getPosition returns -1 when the stored version type is not in the adapter.
        views.versionTypeSpinner.setSelection(versionAdapter.getPosition(appPrefs.getVersionType(appType)))
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception selects the not-installed branch.
            val version = getContext().getPackageManager().getPackageInfo(
                appPackageName,
                0
            ).versionName

            // showInstalledVersion also starts a version check, so both branches end up calling
            // startVersionCheck.
            showInstalledVersion(version)
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
            views.installStatusLayout.setVisibility(View.GONE)
            views.errorText.setVisibility(View.GONE)
            views.detailsLayout.setVisibility(View.GONE)
            views.downloadProgressLayout.setVisibility(View.GONE)
            views.installButton.setVisibility(View.GONE)
            views.uninstallButton.setVisibility(View.GONE)
            views.defaultAppBadge.setVisibility(View.GONE)
            views.remoteInfoLayout.setVisibility(View.GONE)
            views.installedVersionText.setText("Aplikacja niezainstalowana")

            startVersionCheck()
        }
        // Runs after both branches so the card color matches the installed flag just set.
        updateCardColor()

        refreshing = false
    }

    /**
     * Hides the buttons and shows an uninstalling status before the uninstall starts.
     */
    fun uninstall() {
        setButtonVisibility(false)
        this.views.installStatusLayout.setVisibility(View.VISIBLE)
        this.views.remoteInfoLayout.setVisibility(View.GONE)
        this.views.installStatusText.setText("Odinstalowywanie...")

        val context = context
        val appType = appType
        val appPackageName = appPackageName
        // A device owner can uninstall without user confirmation. The outcome goes back to
        // LauncherActivity with the "appUninstall" extra set to appType.
        if (packageInstaller.capabilities.isDeviceOwner()) {
            val callbackIntent: Intent = Intent(context, LauncherActivity::class.java)
            callbackIntent.putExtra("appUninstall", appType)
            // Using appType's hash as the request code keeps one PendingIntent per app type.
            // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_MUTABLE lets the system add
            // result extras.
            val pendingIntent = PendingIntent.getActivity(
                context,
                appType.hashCode(),
                callbackIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            context.getPackageManager().getPackageInstaller()
                .uninstall(appPackageName, pendingIntent.getIntentSender())
        } else {
            // Without device owner rights, the system's app details page is opened so the user can
            // uninstall by hand.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.setData(Uri.fromParts("package", appPackageName, null))
            context.startActivity(intent)
        }
    }

    /**
     * Disabling uses INVISIBLE for buttons that would otherwise show, so they keep their space and
     * the layout does not jump; buttons that do not apply get GONE either way. The version-type
     * selector shows only when enabling with more than one adapter entry.
     */
    fun setButtonVisibility(enable: Boolean) {
        val views = this.views
        if (enable) {
            views.installButton.setVisibility(if (!installed && remoteVersion != null) View.VISIBLE else View.GONE)
            views.uninstallButton.setVisibility(if (installed) View.VISIBLE else View.GONE)
            views.updateButton.setVisibility(if (installed && remoteVersion != null) View.VISIBLE else View.GONE)

            if (versionAdapter.getCount() > 1) {
                views.versionTypeLayout.setVisibility(View.VISIBLE)
                // The early return keeps the selector visible by skipping the GONE below.
                return
            }
        } else {
            views.installButton.setVisibility(if (!installed && remoteVersion != null) View.INVISIBLE else View.GONE)
            views.uninstallButton.setVisibility(if (installed) View.INVISIBLE else View.GONE)
            views.updateButton.setVisibility(if (installed && remoteVersion != null) View.INVISIBLE else View.GONE)
        }

        views.versionTypeLayout.setVisibility(View.GONE)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Exposes the default-application change and uninstall request events to whoever owns the
     * card.
     */
    interface Callback {
        fun onDefaultApplicationChanged()

        fun onUninstallRequested(appType: String?)
    }
}
