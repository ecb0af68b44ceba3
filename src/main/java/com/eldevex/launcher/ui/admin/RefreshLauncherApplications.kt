@file:JvmName("RefreshLauncherApplications")

package com.eldevex.launcher.ui.admin

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun refreshLauncherApplications(view: AdminView) {
    // Every view change is switched to the main thread because the caller may run this on another
    // dispatcher.
    withContext(Dispatchers.Main) { view.views.progressBar.visibility = View.VISIBLE }
    try {
        view.applicationListLoader.refreshApplications()
    } catch (e: Exception) {

        e.printStackTrace()
        withContext(Dispatchers.Main) {
            view.views.progressBar.visibility = View.GONE
            Toast.makeText(view.context, "Mie uda\u0142o si\u0119 pobra\u0107 konfiguacji (${e.message})", Toast.LENGTH_SHORT).show()
        }
        // On failure the current application views stay as they are; they are only rebuilt after
        // load succeeds.
        return
    }
    withContext(Dispatchers.Main) {
        view.callback?.onBack()
        view.views.applicationsContainer.removeAllViews()
        view.views.progressBar.visibility = View.GONE
        view.populateApplications()
        view.updateAppViews()
    }
}

/**
 * Entry point for Java callers (the sync button): runs refreshLauncherApplications in a new scope
 * on the IO dispatcher; CoroutineScope adds a Job since the context has none.
 */
fun startRefresh(view: AdminView) {
    CoroutineScope(Dispatchers.IO).launch { refreshLauncherApplications(view) }
}
