/*
 * Fills in one tile from an `AppEntry`. An installed package shows the system's icon. An app that
 * is not installed shows its remote icon through Picasso, or the default launcher icon, and only
 * when flagged to appear anyway; otherwise the tile is hidden. A tap searches up the view parents
 * for the enclosing `MainView` and passes the entry to its presenter.
 */
package com.eldevex.launcher.ui.main

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ViewParent
import android.widget.FrameLayout
import api.model.AppEntry
import com.eldevex.launcher.R
import com.squareup.picasso.Picasso
import databinding.PickViewBinding

/**
 * Main-screen tile of one application: its name and icon; a tap asks the main screen's presenter
 * to launch it. Apps listed only "if installed" are hidden while not installed.
 */
class EldeVexApplicationPickView(context: Context) : FrameLayout(context) {

    /**
     * Inflated without attaching, then added in `init`, so the binding's root is this frame's only
     * child.
     */
    val binding: PickViewBinding = PickViewBinding.bind(LayoutInflater.from(context).inflate(R.layout.launcher_pick_view, this, false))
    var appType: String? = null

    init {
        addView(binding.root)
    }

    fun bind(app: AppEntry) {
        appType = app.type
        binding.pickNameText.text = app.name
        val installed = try {
            context.packageManager.getPackageInfo(app.packageId, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        val showAlways = app.features.any { it.type == "SHOW_ON_MAIN_APP_LIST_EVEN_IF_NOT_INSTALLED" }
        visibility = if (installed || showAlways) VISIBLE else GONE
        when {
            installed -> binding.pickImageButton.setImageDrawable(context.packageManager.getApplicationInfo(app.packageId, 0).loadIcon(context.packageManager))
            // A hidden tile loads no icon at all.
            visibility != VISIBLE -> Unit
            app.icon?.url != null -> Picasso.get().load(app.icon.url).into(binding.pickImageButton)
            else -> binding.pickImageButton.setImageResource(R.mipmap.ic_launcher_round)
        }
        binding.pickImageButton.setOnClickListener { mainView()?.presenter?.onApplicationSelected(app) }
    }

    /**
     * Returns null when no ancestor is a `MainView`, such as when the tile is detached; a tap then
     * does nothing.
     */
    private fun mainView(): MainView? {
        var parent: ViewParent? = parent
        while (parent != null && parent !is MainView) {
            parent = parent.parent
        }
        return parent as MainView?
    }
}
