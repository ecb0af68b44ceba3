package appactions

/**
 * Re-runs a row's permission-gated action once the storage permission it asked for is granted.
 */
interface AppActionCallback {
    /** Repeats the update (download of the newer version) of the row with this app type. */
    fun showAppVersions(versionAppType: String)

    /** Repeats the install of the row with this app type. */
    fun activateAppType(appType: String)
}
