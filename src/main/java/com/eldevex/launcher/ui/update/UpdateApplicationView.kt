/*
 * Runs one app migration inside a frame layout. It looks up the package for an app type and asks
 * the version checker for a newer release, then downloads the file through the state cache and
 * hands it to the APK installer. The view is itself the Consumer for both the checker and the
 * state cache, so their results all arrive in accept. Accept switches between the loading,
 * progress and error panels, and the show methods hide the panels they do not use.
 * setDataAndStartMigration has to run first, because startDownload needs the URL that its check
 * yields and the install step needs appType.
 */
package com.eldevex.launcher.ui.update

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.eldevex.launcher.EldeVexLauncherApplication
import com.eldevex.launcher.R
import databinding.UpdateApplicationBinding
import io.reactivex.functions.Consumer
import java.io.IOException
import network.ApiException
import receiver.InstallReceiver
import app.core.ApkInstaller
import app.core.ApplicationListLoader
import app.core.StateCache
import app.core.VersionChecker
import util.InstalledVersionLoader

/**
 * Takes Consumer<Any> rather than a typed consumer because it receives both StateCache.State and
 * VersionChecker.CheckState events; accept ignores any other event type.
 */
class UpdateApplicationView constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0), Consumer<Any> {

    companion object {
        /**
         * Percentage shown when a download begins, before the first ProgressState arrives.
         */
        const val DEFAULT_PROGRESS = 0
    }

    val binding: UpdateApplicationBinding
    private val versionChecker: VersionChecker
    private val stateCache: StateCache
    private val apkInstaller: ApkInstaller
    private val applicationListLoader: ApplicationListLoader

    /**
     * Set only by a ResultState that carries a result; while it is null, startDownload shows an
     * error instead of downloading.
     */
    private var downloadUrl: String? = null
    /**
     * Used to find the package id both before the version check and again when the download
     * finishes, so it has to stay the same between the two.
     */
    @JvmField var appType: String? = null
    @JvmField var callback: Callback? = null
    /**
     * Created just before installation and kept here so that showError and onInstalled can
     * unregister it, ignoring any exception from the unregister call.
     */
    private var installReceiver: InstallReceiver? = null

    init {
        // Every service comes from the application object, so these casts assume appContext is the
        // EldeVexLauncherApplication instance.
        applicationListLoader = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).applicationListLoader
        // Inflated with attachToRoot false and then added by hand, so root is the inflated layout
        // itself and can be passed to bind.
        val root = LayoutInflater.from(context).inflate(R.layout.update_application, this, false)
        addView(root)

        binding = UpdateApplicationBinding.bind(root)
        versionChecker = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).versionChecker
        stateCache = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).stateCache
        apkInstaller = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).apkInstaller


        // Both buttons start the same download; with no URL stored yet, this ends in the error
        // panel.
        binding.actionButton.setOnClickListener {
            startDownload()
        }

        binding.retryButton.setOnClickListener {
            startDownload()
        }
    }

    fun setCallback(callback: UpdateApplicationView.Callback) {
        this.callback = callback
    }

    fun setDataAndStartMigration(appType: String) {
        this.appType = appType
        // Returns silently, leaving the panels unchanged, when there is no cached list or no entry
        // of this type; only the first matching entry is used.
        val list = applicationListLoader.getCachedApplications() ?: return
        val packageId = list.firstOrNull { it.type == appType }?.packageId ?: return
        // The installed version of that package and the app type go to the checker, with the last
        // field fixed to "PROD".
        val versionData = VersionChecker.VersionData(
                InstalledVersionLoader.load(context, packageId),
                appType,
                "PROD"
        )

        binding.progressBar.visibility = View.INVISIBLE
        binding.progressLayout.visibility = View.INVISIBLE
        binding.errorLayout.visibility = View.INVISIBLE
        binding.loadingLayout.visibility = View.VISIBLE
        binding.statusText.text = "Pobieranie informacji o migracji..."

        // The checker replies through accept with a CheckState, which either starts the download
        // or shows an error.
        versionChecker.checkVersion(versionData, this)
    }

    @SuppressLint("SetTextI18n")
    @Throws(IOException::class)
    override fun accept(event: Any) {
        when (event) {
            is StateCache.State -> {
                when (event) {
                    is StateCache.State.ProgressState -> {
                        showProgress(event.progress)
                    }
                    is StateCache.State.DownloadedState -> {
                        // A download without a file path, or one that finishes before appType is
                        // set, is dropped without changing the panels.
                        val path: String = event.filePath ?: return
                        if (appType == null) {
                            return
                        }
                        val list = applicationListLoader.getCachedApplications() ?: return
                        val packageId = list.firstOrNull { entry -> entry.type == appType }?.packageId
                                ?: return
                        binding.progressLayout.visibility = View.INVISIBLE
                        binding.loadingLayout.visibility = View.VISIBLE
                        binding.statusText.text = "Instalowanie..."
                        installReceiver = InstallReceiver(this@UpdateApplicationView, packageId)
                        // The host's onCancel runs before installation is started, not after it
                        // completes.
                        callback?.onCancel()
                        apkInstaller.installPackage(path, context, packageId, installReceiver!!)
                    }
                    is StateCache.State.ErrorState -> {
                        // An explicit message wins. Otherwise an ApiException code maps to a
                        // string resource: -1 adds the detail when one is present, and an unlisted
                        // code such as 7 gives api_exception_unhandled_code formatted with "7".
                        // Any other exception supplies its own message, and a missing exception or
                        // message falls back to a fixed text.
                        val errorMessage = event.message ?: when (val cause = event.exception) {
                            is ApiException -> {
                                when (cause.errorCode) {
                                    -1 -> {
                                        val apiDetail = cause.detail
                                        if (apiDetail != null) {
                                            context.getString(R.string.api_exception_unknown_code_with_detail, apiDetail)
                                        } else {
                                            context.getString(R.string.api_exception_unknown_code)
                                        }
                                    }
                                    1 -> context.getString(R.string.api_exception_invalid_request)
                                    2 -> context.getString(R.string.api_exception_invalid_request_body)
                                    400 -> context.getString(R.string.api_exception_bad_request)
                                    401 -> context.getString(R.string.api_exception_unauthorized)
                                    403 -> context.getString(R.string.api_exception_forbidden)
                                    404 -> context.getString(R.string.api_exception_not_found)
                                    422 -> context.getString(R.string.api_exception_unprocessable_entity)
                                    // Several codes share one resource here and on the next line.
                                    500, 501 -> context.getString(R.string.api_exception_internal_error)
                                    502, 503, 504 -> context.getString(R.string.api_exception_server_error)
                                    8001 -> context.getString(R.string.api_exception_auth_error_8001)
                                    8002 -> context.getString(R.string.api_exception_auth_error_8002)
                                    8010 -> context.getString(R.string.api_exception_permission_error_8010)
                                    8011 -> context.getString(R.string.api_exception_permission_error_8011)
                                    8021 -> context.getString(R.string.api_exception_user_error_8021)
                                    8022 -> context.getString(R.string.api_exception_user_error_8022)
                                    8023 -> context.getString(R.string.api_exception_user_error_8023)
                                    9001 -> context.getString(R.string.api_exception_config_error_9001)
                                    9002 -> context.getString(R.string.api_exception_config_error_9002)
                                    901 -> context.getString(R.string.api_exception_validation_error_901)
                                    902 -> context.getString(R.string.api_exception_validation_error_902)
                                    903 -> context.getString(R.string.api_exception_validation_error_903)
                                    908 -> context.getString(R.string.api_exception_download_failed)
                                    910 -> context.getString(R.string.api_exception_upload_error)
                                    7115 -> context.getString(R.string.api_exception_operation_error)
                                    100991 -> context.getString(R.string.api_exception_license_error)
                                    100992 -> context.getString(R.string.api_exception_update_error)
                                    100993 -> context.getString(R.string.api_exception_installation_error)
                                    else -> context.getString(R.string.api_exception_unhandled_code, cause.errorCode.toString())
                                }
                            }
                            else -> cause?.message ?: "Błąd"
                        }
                        showError(errorMessage)
                    }
                }
            }
            is VersionChecker.CheckState -> {
                // A ResultState with a result stores its URL and starts the download at once,
                // returning before showError. A null result becomes a not-found message, and a
                // FailureState shows its error. Any other CheckState is ignored.
                val error = when (event) {
                    is VersionChecker.CheckState.ResultState -> {
                        event.result?.let {
                            downloadUrl = it.url
                            startDownload()
                            return
                        }
                        "Nie znaleziono nowej wersji systemu na serwerze zdalnym"
                    }
                    is VersionChecker.CheckState.FailureState -> event.error
                    else -> return
                }
                showError(error)
            }
        }
    }

    fun showProgress(progress: Int) {
        binding.errorLayout.visibility = View.INVISIBLE
        binding.loadingLayout.visibility = View.INVISIBLE
        binding.progressLayout.visibility = View.VISIBLE
        // Out-of-range values are clamped, so 130 shows 100% and -5 shows 0%.
        val clampedProgress = progress.coerceIn(0, 100)
        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.progress = clampedProgress
        binding.percentText.text = "$clampedProgress%"
    }

    fun showError(error: String?) {
        binding.progressLayout.visibility = View.INVISIBLE
        binding.loadingLayout.visibility = View.INVISIBLE
        // An error ends this attempt, so the install receiver is unregistered. The field keeps its
        // value, so a later call tries again and ignores any exception.
        installReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                // ignore
            }
        }
        binding.errorLayout.visibility = View.VISIBLE
        // A null error becomes a fixed fallback text.
        binding.errorText.text = error
                ?: "Nie udało się pobrać aplikacji z serwera zdalnego"
    }

    fun startDownload() {
        val url = downloadUrl ?: run {
            showError("Nie znaleziono wersji do instalacji")
            return
        }
        // Downloading needs WRITE_EXTERNAL_STORAGE. When it is granted, the progress panel resets
        // to 0 and the state cache is subscribed for this URL, and its states come back through
        // accept.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showProgress(DEFAULT_PROGRESS)
            stateCache.subscribe(url, this)
        } else {
            // Without the permission, an error is shown and the permission is requested; nothing
            // here retries after a grant, so the retry button starts over. The request code is 100
            // plus the absolute hash of appType, so a null appType gives 100. The context has to
            // be an Activity for the cast.
            showError("Brak praw do używania pamięci")
            // request code derived from the application type
            ActivityCompat.requestPermissions(context as Activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    100 + Math.abs(appType.hashCode()))
        }
    }

    /** The installed package was found after the install result: the migration is done. */
    fun onInstalled() {
        // Unregisters the install receiver, then reports success to the host through onInfo.
        installReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                // ignore
            }
        }
        callback?.onInfo(context.getString(R.string.launcher_installed))
    }

    /**
     * Host hooks. This view calls onCancel just before installation, onInfo after onInstalled, and
     * neither onWarning nor onUpdateClicked.
     */
    interface Callback {
        fun onInfo(info: String)
        fun onCancel()
        fun onWarning(warning: String)
        fun onUpdateClicked(appType: String?)
    }
}
