package com.eldevex.launcher.ui

import android.widget.Toast
import com.eldevex.launcher.EldeVexLauncherApplication
import com.eldevex.launcher.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The "init app config" job of the first-configuration screen: loads the application list off the
 * main thread, then shows the main screen, or the configuration screen again when loading failed.
 */
class LauncherInitCallback(private val activity: LauncherActivity) {

    fun launch(): Job = CoroutineScope(Dispatchers.IO + Job()).launch {
        val loaded = try {
            (EldeVexLauncherApplication.appContext as EldeVexLauncherApplication).applicationListLoader.refreshApplications()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        withContext(Dispatchers.Main) {
            activity.screenState.update(if (loaded) LauncherActivity.State.MAIN else LauncherActivity.State.INIT_APP_CONFIG)
            if (!loaded) {
                Toast.makeText(activity, R.string.launcher_config_load_failed, Toast.LENGTH_SHORT).show()
            }
            activity.refreshView()
        }
    }
}
