/*
 * Admin settings panel, built as a FrameLayout that inflates its own layout, attaches listener
 * objects to its controls, and lists application cards and the device's home-screen launchers. It
 * reads and writes settings through application-wide storage, loader, repository and lock-task
 * objects fetched once when the view is built. A remote-server choice goes from the protocol
 * spinner and URL input through applyCustomUrl into saveRemoteServer, which refreshes the app
 * cards. loadRemoteServerSettings works the other way: it writes stored values back into the
 * widgets while the updating flag is raised. The interface callbacks find cards or cached apps by
 * app type, and messages go out through the optional AdminCallback when one is set.
 */
package com.eldevex.launcher.ui.admin

import com.eldevex.launcher.EldeVexLauncherApplication
import com.eldevex.launcher.R
import com.eldevex.launcher.ui.LauncherActivity
import appactions.AppActionCallback
import databinding.AdminViewBinding
import app.admin.listeners.AdminViewItemSelectedListener
import app.admin.listeners.AppComparator
import app.admin.listeners.AppItemBinder
import app.admin.listeners.ClearCacheClickListener
import app.admin.listeners.CustomUrlTextWatcher
import app.admin.listeners.AppDeleteConfirmListener
import app.admin.listeners.TerminalLockCheckedChangeListener
import app.admin.listeners.AdminViewActionListener
import app.admin.listeners.AdminViewCheckedChangeListener
import app.admin.listeners.AdminViewDismissListener
import api.model.RemoteServerType
import app.ui.helpers.ClickActionListener
import viewlist.ViewListPopulator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import java.io.File
import java.net.URL

class AdminView : FrameLayout, RadioGroup.OnCheckedChangeListener, AppUpdateView.Callback, AppActionCallback {
    /**
     * The four collaborators are read from the application singleton when the view is constructed,
     * and the cast throws if appContext is not an EldeVexLauncherApplication.
     */
    val preferenceRepository =
        (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).storage
    val applicationListLoader =
        (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).applicationListLoader
    val terminalService = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).repository
    val lockTaskManager = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).lockTaskManager
    /**
     * deleteTerminalId looks for a file with this name inside an "EldeVex Data" folder on external
     * storage.
     */
    val terminalInfoFileName: String = "EldeVex_TerminalInfoData"
    @JvmField val views: AdminViewBinding

    @JvmField
    var callback: AdminCallback? = null
    /**
     * This is true only while loadRemoteServerSettings is pushing stored values into the widgets,
     * and false at every other time. It is public so other code can tell those programmatic
     * changes apart from user input.
     */
    @JvmField var updating = false
    /**
     * This is assigned in setupViews, so it is filled in before the constructor returns. Its index
     * 0 holds the https prefix and index 1 the http prefix, matching the spinner positions that
     * applyCustomUrl and loadRemoteServerSettings rely on.
     */
    lateinit var urlPrefixes: List<String>

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet, 0) {
        // The layout is inflated without attaching it and then added as the only child. Binding
        // must come before setupViews because every listener is attached through views.
        val root = LayoutInflater.from(context).inflate(R.layout.admin_view, this, false)
        addView(root)
        views = AdminViewBinding.bind(root)
        setupViews()
    }

    private fun setupViews() {
        with(views) {
            topBarClose.setOnClickListener(AdminViewDismissListener(this@AdminView, 0))
            clearCacheButton.setOnClickListener(ClearCacheClickListener())
            deleteApplicationConfirmView.setCallback(AppDeleteConfirmListener(this@AdminView))
            linkText.setOnClickListener(ClickActionListener(4, context))
            // The spinner adapter is built from this list, so a spinner position is also an index
            // into urlPrefixes.
            urlPrefixes = listOf("https://", "http://")
            val spinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, urlPrefixes)
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            protocolSpinner.adapter = spinnerAdapter
            protocolSpinner.setSelection(0)
            protocolSpinner.onItemSelectedListener = AdminViewItemSelectedListener(this@AdminView)
            customUrlInput.addTextChangedListener(CustomUrlTextWatcher(this@AdminView))
            customServerSwitch.setOnCheckedChangeListener(AdminViewCheckedChangeListener(this@AdminView, 0))
            demoButton.setOnCheckedChangeListener(TerminalLockCheckedChangeListener(this@AdminView, 0))
            appServerButton.setOnCheckedChangeListener(AdminViewCheckedChangeListener(this@AdminView, 1))
            terminalLockToggle.setOnCheckedChangeListener(TerminalLockCheckedChangeListener(this@AdminView, 1))
            modeToggleButton.setOnCheckedChangeListener(AdminViewCheckedChangeListener(this@AdminView, 2))
            lockTerminalButton.setOnClickListener(AdminViewActionListener(this@AdminView, 1))
            clearTerminalButton.setOnClickListener(AdminViewDismissListener(this@AdminView, 1))
            deleteTerminalIdConfirmView.setCallback(
                DeleteTerminalIdConfirmListener(
                    context,
                    this@AdminView
                )
            )
            sync.setOnClickListener(AdminViewActionListener(this@AdminView, 0))
        }

        // The card list is built last, after all controls have their listeners. If the loader has
        // no cached list yet, populateApplications leaves the container empty.
        populateApplications()
    }

    override fun onDefaultApplicationChanged() {
        reloadAppViews()
    }

    override fun showAppVersions(versionAppType: String) {
        // Only the first AppUpdateView whose appType matches is clicked, and the loop stops there.
        // When no card matches, nothing happens.
        val container = views.applicationsContainer
        val childCount = container.childCount
        for (i in 0 until childCount) {
            val view = container.getChildAt(i)
            if (view is AppUpdateView) {
                if (view.appType == versionAppType) {
                    view.views.updateButton.callOnClick()
                    break
                }
            }
        }
    }

    override fun onUninstallRequested(appType: String?) {
        // This returns without showing anything when the cache is null or no cached app has this
        // type.
        val app = applicationListLoader.cachedApplications?.find { it.type == appType }

        if (app == null) {
            return
        }

        with(views) {
            val categoryId = app.categoryId
            // A categoryId of exactly 2 switches the confirm view to its alternate form; every
            // other value uses the normal form.
            if (categoryId == 2L) {
                deleteApplicationConfirmView.setShowingForTeamViewerApp(true)
            } else {
                deleteApplicationConfirmView.setShowingForTeamViewerApp(false)
            }
            deleteApplicationContainer.visibility = VISIBLE
            // The confirm view keeps the type string, not the app object.
            deleteApplicationConfirmView.selectedApplication = appType
        }
    }

    override fun activateAppType(appType: String) {
        // This works like showAppVersions, but it clicks the install button of the first matching
        // card.
        val container = views.applicationsContainer
        val childCount = container.childCount
        for (i in 0 until childCount) {
            val view = container.getChildAt(i)
            if (view is AppUpdateView) {
                if (view.appType == appType) {
                    view.views.installButton.callOnClick()
                    break
                }
            }
        }
    }

    /**
     * Each AppUpdateView child re-reads its status; other child views are skipped.
     */
    fun updateAppViews() {
        val container = views.applicationsContainer
        val childCount = container.childCount
        for (i in 0 until childCount) {
            val view = container.getChildAt(i)
            if (view is AppUpdateView) {
                view.refreshStatus()
            }
        }
    }

    fun applyCustomUrl(url: String) {
        val spinner = views.protocolSpinner
        val validIcon = views.urlValidIcon
        val invalidWarning = views.urlInvalidWarning
        val index = spinner.selectedItemPosition
        val prefix = urlPrefixes[index]
        val completeUrl = prefix + url

        try {
            // Only the exception matters here. A string that fails URL parsing or URI conversion
            // shows the warning and hides the check icon.
            URL(completeUrl).toURI()
        } catch (e: Exception) {
            invalidWarning.visibility = VISIBLE
            validIcon.visibility = GONE
            saveRemoteServer(completeUrl, RemoteServerType.CUSTOM)
            return
        }
        // INVISIBLE, not GONE, keeps the warning's space in the layout. Both outcomes still store
        // the text as a CUSTOM server.
        invalidWarning.visibility = INVISIBLE
        validIcon.visibility = VISIBLE
        saveRemoteServer(completeUrl, RemoteServerType.CUSTOM)
    }

    /**
     * This recolours the cards only, unlike updateAppViews, which refreshes their status.
     */
    fun reloadAppViews() {
        val container = views.applicationsContainer
        val childCount = container.childCount
        for (i in 0 until childCount) {
            val view = container.getChildAt(i)
            if (view is AppUpdateView) {
                view.updateCardColor()
            }
        }
    }

    fun populateApplications() {
        // applications with the migration feature are not listed
        val applications = applicationListLoader.cachedApplications
            ?.filter { app -> app.features.none { x -> x.type == "MIGRATION_APP" } }
            ?.sortedWith(AppComparator()) ?: return
        // The factory gets this view, so cards can reach back into the panel. The binder fills
        // each card from one application.
        ViewListPopulator.populate(applications, views.applicationsContainer, AppUpdateViewFactory(this), AppItemBinder.INSTANCE)
    }

    fun populateDefaultLaunchers() {
        // Two separate HOME intents are used: one resolves the current default activity, and the
        // other lists every candidate.
        val pManager: PackageManager = context.packageManager
        val launcherIntent: Intent = Intent(Intent.ACTION_MAIN)
        launcherIntent.addCategory(Intent.CATEGORY_HOME)
        val selectedIntent = Intent(Intent.ACTION_MAIN)
        selectedIntent.addCategory(Intent.CATEGORY_HOME)
        val selected: ResolveInfo? =
            getContext().packageManager.resolveActivity(selectedIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val selectedPackage: String? = selected?.activityInfo?.packageName
        val applications: List<ResolveInfo> = pManager.queryIntentActivities(launcherIntent, 0)
        val radioGroup = views.defaultLauncherGroup
        // The listener is detached before rebuilding, because adding a pre-checked RadioButton
        // makes RadioGroup report a checked change. onCheckedChanged itself calls this method, so
        // leaving the listener attached would re-enter it.
        radioGroup.setOnCheckedChangeListener(null)
        radioGroup.removeAllViews()

        for (info in applications) {
            // The system Settings package is never offered as a launcher choice.
            if (info.activityInfo.packageName == "com.android.settings") {
                continue
            }

            val radio: RadioButton = RadioButton(getContext())
            val appInfo: ApplicationInfo =
                pManager.getApplicationInfo(info.activityInfo.packageName, 0)
            val name: CharSequence = pManager.getApplicationLabel(appInfo)
            radio.setText(name)
            radio.typeface = ResourcesCompat.getFont(getContext(), R.font.font3)
            // Only the radio whose package equals the resolved default starts checked. If nothing
            // resolves, selectedPackage is null and every radio starts unchecked.
            radio.isChecked =
                info.activityInfo.packageName == selectedPackage

            val icon: Drawable = pManager.getApplicationIcon(appInfo.packageName)
            val sizeInDp = 32
            val scale = getContext().resources.displayMetrics.density
            // At a density of 2.0, the 32 dp icon becomes 64 px.
            val sizeInPixels = (sizeInDp * scale).toInt()

            // The icon is drawn at its intrinsic size into a bitmap and then scaled to a square,
            // so every launcher shows the same icon size.
            val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            icon.setBounds(0, 0, canvas.width, canvas.height)
            icon.draw(canvas)
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, sizeInPixels, sizeInPixels, false)
            val drawable = BitmapDrawable(resources, scaledBitmap)

            radio.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            radio.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.text_size_medium)
            )

            val component: ComponentName =
                ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            // onCheckedChanged reads this ComponentName back from the checked radio.
            radio.tag = component

            val paddingVerticalInDp = 10
            val paddingHorizontalInDp = 5
            // At a density of 2.0 this gives 20 px above and below, and 10 px on the left and
            // between the icon and the label.
            val paddingVerticalInPixels = (paddingVerticalInDp * scale).toInt()
            val paddingHorizontalInPixels = (paddingHorizontalInDp * scale).toInt()
            radio.setPadding(
                paddingHorizontalInPixels,
                paddingVerticalInPixels,
                0,
                paddingVerticalInPixels
            )
            radio.compoundDrawablePadding = paddingHorizontalInPixels

            radioGroup.addView(radio)
        }

        radioGroup.setOnCheckedChangeListener(this)
    }

    fun updateLockMode() {
        // The lock-mode controls are shown only when this app is device owner; otherwise an info
        // text replaces them.
        val isAdmin = lockTaskManager.isDeviceOwner()
        if (isAdmin) {
            views.lockModeContainer.visibility = VISIBLE
            views.adminRightsInfo.visibility = GONE
            val lockModeActive: Boolean = preferenceRepository.terminalLockModeActive
            // CompoundButton fires its change listener when the state actually changes, so this
            // can trigger the toggle's listener.
            views.terminalLockToggle.setChecked(lockModeActive)
            return
        }
        views.lockModeContainer.visibility = GONE
        views.adminRightsInfo.visibility = VISIBLE
    }

    fun loadRemoteServerSettings() {
        var serverType: RemoteServerType = preferenceRepository.remoteServerType
        var remoteServer: String? = preferenceRepository.remoteServer

        val prefixes = urlPrefixes

        updating = true
        // A stored server string makes the mode CUSTOM, whatever type was stored.
        if (remoteServer != null) {
            // the result of this replacement is not used
            remoteServer.replace("app", "accounts")
            serverType = RemoteServerType.CUSTOM
            // A string starting with the first prefix selects position 0. Any other string selects
            // position 1, including one without any scheme.
            if (remoteServer.startsWith(prefixes[0])) {
                views.protocolSpinner.setSelection(0)
            } else {
                views.protocolSpinner.setSelection(1)
            }
            // Every occurrence of either prefix is removed, leaving the part typed into
            // customUrlInput.
            remoteServer = remoteServer.replace(prefixes[0], "").replace(prefixes[1], "")
        }

        // In the CUSTOM case, clearing the radio group unchecks the preset servers and the input
        // shows as valid. Any other type checks its preset and hides the custom input.
        if (serverType === RemoteServerType.CUSTOM) {
            views.serverRadioGroup.clearCheck()
            views.customUrlInput.setText(remoteServer)
            views.customServerSwitch.isChecked = true
            views.customUrlContainer.visibility = VISIBLE
            views.urlInvalidWarning.visibility = INVISIBLE
            views.urlValidIcon.visibility = VISIBLE
        } else {
            if (serverType === RemoteServerType.DEMO) {
                views.demoButton.isChecked = true
            } else if (serverType === RemoteServerType.APP) {
                views.appServerButton.isChecked = true
            }

            views.customServerSwitch.isChecked = false
            views.customUrlContainer.visibility = GONE
        }
        // This clears the flag raised at the start of the method.
        updating = false
    }

    fun deleteTerminalId() {
        try {
            // A success or failure toast appears only when the file exists. A missing folder, a
            // missing file or any exception falls through to the "not found" toast below.
            val dataDir = File(Environment.getExternalStorageDirectory(), "EldeVex Data")
            if (dataDir.exists()) {
                val dataFile = File(dataDir, terminalInfoFileName)
                if (dataFile.exists()) {
                    val deleted = dataFile.delete()

                    if (deleted) {
                        Toast.makeText(context, "Zapamiętany terminal ID został usunięty", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "Zapamiętany terminal ID NIE został usunięty", Toast.LENGTH_SHORT).show()
                    }

                    return
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        Toast.makeText(context, "Nie znaleziono zapamiętanego terminal ID", Toast.LENGTH_SHORT).show()
    }

    /**
     * Stores the mode and URL together, clears terminalService.versionProvider so data cached under the
     * previous setting is not reused, and refreshes app statuses.
     */
    fun saveRemoteServer(url: String?, mode: RemoteServerType) {
        // Mode and URL are written together, and saveRemoteServer is the only place here that
        // writes them.
        preferenceRepository.remoteServerType = mode
        preferenceRepository.remoteServer = url
        terminalService.versionProvider = null
        updateAppViews()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // While the terminal is locked, the list is rebuilt from the real default, which undoes
        // the user's click. The message is sent only if a callback is set.
        if (preferenceRepository.terminalLockModeActive) {
            if (callback != null) {
                callback!!.showMessage("Nie można zmienić domyślnej aplikacji, gdy terminal jest zablokowany")
            }

            populateDefaultLaunchers()
            return
        }

        // Without device-owner rights, the default cannot be changed; the list is rebuilt so the
        // radio returns to the actual default.
        if (!lockTaskManager.isDeviceOwner()) {
            callback?.showMessage("Aby zmienić ustawienie potrzebne są prawa administratora")
            populateDefaultLaunchers()
            return
        }

        // A checkedId of -1 or a view without a ComponentName tag gives null, and then nothing
        // changes.
        val selected = group?.findViewById<View>(checkedId)?.tag
        val component: ComponentName? = selected as ComponentName?

        if (component != null) {
            lockTaskManager.setDefaultHome(component)
            // The list is rebuilt so the checked radio shows the newly resolved default.
            populateDefaultLaunchers()
        }
    }

    /**
     * This does the same as assigning the public callback field.
     */
    fun setCallback(callback: AdminCallback) {
        this.callback = callback
    }

    /**
     * The host implements this interface. AdminView itself only calls showMessage, and only when a
     * callback is set.
     */
    interface AdminCallback {
        fun onLockTerminal()
        fun onBack()
        fun getLauncherActivity(): LauncherActivity
        fun showMessage(msg: String)
        fun onDismiss()
    }
}
