package callback

/** Re-runs the action of the view showing an application type, e.g. after a permission grant. */
interface AppTypeListener {
    fun onVersionSelected(versionAppType: String)
    fun onAppTypeSelected(appType: String?)
}
