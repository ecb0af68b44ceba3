package presenter

import api.model.AppEntry

/** Handles the main screen's tile taps (LauncherActivity). */
interface MainPresenter {
    fun onApplicationSelected(entry: AppEntry)
}
