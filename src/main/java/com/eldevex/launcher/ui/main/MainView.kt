/*
 * A launcher home screen that inflates its layout, wires its buttons and registers Wi-Fi and
 * Bluetooth broadcast receivers, then refreshes its widgets from system services each time an
 * update method is called. Construction starts a version check and fills the application list from
 * the cached applications. Version check events come back through accept. A selected app type is
 * acted on by clicking the matching pick view in the applications container.
 */
package com.eldevex.launcher.ui.main

import presenter.MainPresenter
import viewlist.ViewListPopulator
import app.core.AppPreferences
import app.core.ApplicationListLoader
import app.core.VersionChecker
import api.model.AppEntry
import databinding.MainViewBinding
import com.eldevex.launcher.EldeVexLauncherApplication
import com.eldevex.launcher.R
import callback.AppTypeListener
import app.ui.helpers.ClickActionListener
import listener.BluetoothStateReceiver
import listener.MainViewClickListener
import listener.WifiStateReceiver
import util.InstalledVersionLoader
import util.DateFormats
import io.reactivex.functions.Consumer
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import java.util.Comparator
import java.util.Date
import kotlin.math.roundToInt

class MainView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet, 0), Consumer<Any>, AppTypeListener {

    lateinit var presenter: MainPresenter

    /**
     * storage, applicationListLoader and versionChecker all come from the application object, so
     * the cast throws if appContext is not an EldeVexLauncherApplication.
     */
    private val storage: AppPreferences = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).storage
    private val applicationListLoader: ApplicationListLoader = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).applicationListLoader
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which is why
     * updateBluetoothIcon checks for null before reading isEnabled.
     */
    @JvmField val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val versionChecker = (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).versionChecker

    /**
     * Built once at construction from the installed version of this package and the version type
     * stored under the same "ANDROID_LAUNCHER" key; it is then passed to checkVersion in init.
     */
    private val launcherInfo = VersionChecker.VersionData(
            InstalledVersionLoader.load(context, context.packageName),
            "ANDROID_LAUNCHER",
            storage.getVersionType("ANDROID_LAUNCHER")
    )

    var wifiReceiver: BroadcastReceiver = WifiStateReceiver(this)
    var bluetoothReceiver: BroadcastReceiver = BluetoothStateReceiver(this)
    /**
     * The layout is inflated without attaching, so binding.root is the inflated root itself; init
     * then adds it as this FrameLayout's only child.
     */
    val binding = MainViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.view_main, this, false))

    /**
     * Properties are initialised in declaration order before this block runs, so binding and both
     * receivers already exist here.
     */
    init {
        addView(binding.root)

        // The title is built from two spans, the first part in the primary text colour and the
        // appended word in the highlighted colour; append keeps the span of each part.
        binding.content.startTitle.apply {
            val startString = SpannableString("Nowoczesne systemy\ndla ")
            val startColor = ForegroundColorSpan(ContextCompat.getColor(context, R.color.widget_textview_primary_text_color))
            startString.setSpan(startColor, 0, startString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.content.startTitle.text = startString
            val endString = SpannableString("gastronomii")
            val endColor = ForegroundColorSpan(ContextCompat.getColor(context, R.color.widget_textview_primary_highlighted_text_color))
            endString.setSpan(endColor, 0, endString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.content.startTitle.append(endString)
        }

        // The rotation button and the Wi-Fi text share one listener class and are told apart only
        // by the integer passed in.
        binding.content.rotationButton.setOnClickListener(MainViewClickListener(this, 0))

        binding.content.bluetoothButton.setOnClickListener(ClickActionListener(9, this))

        binding.content.wifiText.setOnClickListener(MainViewClickListener(this, 1))

        // Both receivers are registered on the view's context at construction, and each receiver
        // gets this view so it can call it back.
        with(IntentFilter()) {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            context.registerReceiver(wifiReceiver, this)
        }

        with(IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            context.registerReceiver(bluetoothReceiver, this)
        }

        // Version check results arrive later through accept; the application list below is filled
        // synchronously from cache.
        versionChecker.checkVersion(launcherInfo, this)
        // If the cache holds nothing yet, the container is left as the layout defines it.
        loadApplications()
    }

    /**
     * Called by the version checker. Only CheckState events are handled, and any other event type
     * is ignored.
     */
    override fun accept(event: Any) {
        when (event) {
            is VersionChecker.CheckState -> when (event) {
                is VersionChecker.CheckState.ResultState -> {
                    // A null result does nothing. Any non-null result shows the loading icon and
                    // fades it between 20% and 100% alpha, 800 ms each way, reversing without end.
                    when (val result = event.result) {
                        null -> {
                        }
                        else -> {
                            binding.content.loadingIcon.visibility = View.VISIBLE
                            val alphaAnimation = AlphaAnimation(0.2f, 1.0f)
                            alphaAnimation.apply {
                                duration = 800
                                repeatMode = Animation.REVERSE
                                repeatCount = Animation.INFINITE
                            }
                            binding.content.loadingIcon.startAnimation(alphaAnimation)
                        }
                    }
                }
                is VersionChecker.CheckState.FailureState -> {
                    // The failure's error is shown as a short toast.
                    Toast.makeText(context, event.error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Walks only the direct children of applicationsContainer and clicks the pick button of each
     * pick view whose appType equals the given type. Non-pick children are skipped, every match is
     * clicked, and no match does nothing.
     */
    override fun onVersionSelected(versionAppType: String) {
        val parent = binding.applicationsContainer
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is EldeVexApplicationPickView) {
                if (child.appType == versionAppType) {
                    // callOnClick runs the button's click listener without a real touch, so
                    // selecting a type behaves the same as a tap.
                    child.binding.pickImageButton.callOnClick()
                }
            }
        }
    }

    /**
     * Reads the battery and network state anew on each call and updates the charging icon, the
     * percentage and the connected and disconnected network icons.
     */
    fun updateBatteryStatus() {
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and returns the
        // last sticky battery intent.
        val batteryStatus: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        val batteryPlugged = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        // Any plug type other than AC, USB or wireless, including the -1 default, counts as not
        // charging and hides the battery icon.
        val isCharging = batteryPlugged == BatteryManager.BATTERY_PLUGGED_AC ||
                batteryPlugged == BatteryManager.BATTERY_PLUGGED_USB ||
                batteryPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS

        binding.content.batteryIcon.visibility = if (isCharging) View.VISIBLE else View.GONE
        // The percentage is rounded to a whole number, so a level of 37.5 shows as "38%".
        binding.content.batteryText.text = "${batteryLevel.roundToInt()}%"

        // A missing active network counts as disconnected, so exactly one of the two network icons
        // is visible.
        val isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
        when (isConnected) {
            true -> {
                binding.content.wifiConnectedIcon.visibility = View.VISIBLE
                binding.content.wifiDisconnectedIcon.visibility = View.GONE
            }
            false -> {
                binding.content.wifiConnectedIcon.visibility = View.GONE
                binding.content.wifiDisconnectedIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same lookup as onVersionSelected. A null appType matches only pick views whose appType is
     * also null.
     */
    override fun onAppTypeSelected(appType: String?) {
        val parent = binding.applicationsContainer
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is EldeVexApplicationPickView) {
                if (child.appType == appType) {
                    child.binding.pickImageButton.callOnClick()
                }
            }
        }
    }

    /**
     * The accelerometer rotation setting equal to 1 means auto-rotate is on, which shows the
     * button in the primary colour. Any other value shows it in the warning colour.
     */
    fun updateRotationIcon() {
        if (Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 1) {
            // From Android M on, the compound drawable is tinted through a tint list. Older
            // versions instead get a freshly loaded drawable tinted with DrawableCompat and set as
            // the top drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.content.rotationButton.compoundDrawableTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
            } else {
                ContextCompat.getDrawable(context, R.drawable.ic_rotate)?.let {
                    DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
                    binding.content.rotationButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, it, null, null)
                }
            }
            binding.content.rotationButton.setTextColor(ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.content.rotationButton.compoundDrawableTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.widget_button_warning_text_color))
            } else {
                ContextCompat.getDrawable(context, R.drawable.ic_rotate)?.let {
                    DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.widget_button_warning_text_color))
                    binding.content.rotationButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, it, null, null)
                }
            }
            binding.content.rotationButton.setTextColor(ContextCompat.getColor(context, R.color.widget_button_warning_text_color))
        }
    }

    /**
     * Follows the same colour scheme and API split as updateRotationIcon. A missing adapter is
     * treated like Bluetooth being off.
     */
    fun updateBluetoothIcon() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.content.bluetoothButton.compoundDrawableTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
            } else {
                ContextCompat.getDrawable(context, R.drawable.ic_bluetooth)?.let {
                    DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
                    binding.content.bluetoothButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, it, null, null)
                }
            }
            binding.content.bluetoothButton.setTextColor(ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.content.bluetoothButton.compoundDrawableTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.widget_button_warning_text_color))
            } else {
                ContextCompat.getDrawable(context, R.drawable.ic_bluetooth)?.let {
                    DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.widget_button_warning_text_color))
                    binding.content.bluetoothButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, it, null, null)
                }
            }
            binding.content.bluetoothButton.setTextColor(ContextCompat.getColor(context, R.color.widget_button_warning_text_color))

        }
    }

    /**
     * Reads the sticky battery intent on each access and returns a percentage from 0 to 100. For
     * example, level 150 with scale 200 gives 75.0.
     */
    val batteryLevel: Float
        get() {
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = batteryIntent!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // If either extra is missing, 50 is returned in place of a real reading.
            return if (level == -1 || scale == -1) {
                50.0f
            } else {
                level.toFloat() / scale.toFloat() * 100.0f
            }
        }


    /**
     * Both values are formatted from the current time, using the date and time formatters from
     * DateFormats.
     */
    fun updateDateTime() {
        binding.content.dateText.text = DateFormats.DATE.formatter.format(Date())
        binding.content.timeText.text = DateFormats.TIME.formatter.format(Date(System.currentTimeMillis()))
    }

    /**
     * Keeps only cached apps that have a feature of one of the two main list types, sorts them,
     * and hands them to ViewListPopulator, which builds pick views and binds each app to one.
     */
    fun loadApplications() {
        val applications = applicationListLoader.getCachedApplications()
                ?.filter { app ->
                    app.features.isNotEmpty() && app.features.any {
                        // A single matching feature is enough. The same filter admits apps whether
                        // or not they are installed.
                        it.type == "SHOW_ON_MAIN_APP_LIST_EVEN_IF_NOT_INSTALLED"
                                || it.type == "SHOW_ON_MAIN_APP_LIST_IF_INSTALLED"
                    }
                }
                ?.sortedWith(AppComparator())

        // A null cache leaves the container untouched.
        if (applications != null) {
            ViewListPopulator.populate(applications, binding.applicationsContainer,
                    viewFactory = { EldeVexApplicationPickView(context) },
                    binder = { view, app -> view.bind(app) })
        }
    }

    /**
     * Orders apps by ascending position. sortedWith is stable, so apps with equal positions keep
     * their cached order.
     */
    class AppComparator : Comparator<AppEntry> {
        override fun compare(o1: AppEntry, o2: AppEntry): Int {
            return compareValues(o1.position, o2.position)
        }
    }

    /**
     * Shows the Wi-Fi label and icon. With Wi-Fi on, the primary colour is used; with Wi-Fi off,
     * the warning colour and the plain "Wi-Fi" label are used.
     */
    fun updateWifiStatus(recheck: Boolean) {
        val wifiInfo = wifiManager.connectionInfo
        // Stays the disconnected icon unless a network ID is present and the when below picks
        // another icon.
        var icon = R.drawable.wifi_disconnected_icon
        when (wifiManager.isWifiEnabled) {
            true -> {
                // A network ID of -1 means the device is not on any configured network. Its label
                // stays "Wi-Fi", and the drawable set here is replaced by the tinted icon below.
                when (wifiInfo.networkId) {
                    -1 -> {
                        binding.content.wifiText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_disconnected_icon, 0, 0)
                        binding.content.wifiText.text = "Wi-Fi"
                    }
                    else -> {
                        // While authenticating or associating, the error icon is shown. Any other
                        // state shows the connected icon. Both cases show the SSID as the label.
                        binding.content.wifiText.text = when (wifiInfo.supplicantState) {
                            SupplicantState.AUTHENTICATING, SupplicantState.ASSOCIATING -> {
                                icon = R.drawable.wifi_error_icon
                                wifiInfo.ssid
                            }
                            else -> {
                                icon = R.drawable.wifi_connected_icon
                                wifiInfo.ssid
                            }
                        }
                    }
                }
                // This applies the chosen icon in the primary colour in both connected and
                // disconnected-but-enabled cases, using the same API split as the other buttons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.content.wifiText.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
                    binding.content.wifiText.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.widget_button_primary_text_color)))
                } else {
                    ContextCompat.getDrawable(context, icon)?.let {
                        DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
                        binding.content.wifiText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, it, null, null)
                    }
                }
                binding.content.wifiText.setTextColor(ContextCompat.getColor(context, R.color.widget_button_primary_text_color))
            }
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.content.wifiText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wifi_disconnected_icon, 0, 0)
                    binding.content.wifiText.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.widget_button_warning_text_color)))
                } else {
                    ContextCompat.getDrawable(context, R.drawable.wifi_disconnected_icon)?.let {
                        DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.widget_button_warning_text_color))
                        binding.content.wifiText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, it, null, null)
                    }
                }
                binding.content.wifiText.setTextColor(ContextCompat.getColor(context, R.color.widget_button_warning_text_color))
                binding.content.wifiText.text = "Wi-Fi"
                // The delayed call passes false, so a Wi-Fi that stays off is rechecked only once,
                // not in a loop.
                if (recheck) {
                    // Check the Wi-Fi state once more shortly afterwards
                    binding.content.wifiText.postDelayed({ updateWifiStatus(false) }, 500)
                }
            }
        }
    }
}
