/*
 * Stores the version type picked in an app row under that row's app type and restarts the row's
 * version check.
 */
package app.admin.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.eldevex.launcher.ui.admin.AppUpdateView;

public final class AppVersionSelectedListener implements AdapterView.OnItemSelectedListener {
    public final AppUpdateView appItemView;

    public AppVersionSelectedListener(AppUpdateView appItemView) {
        this.appItemView = appItemView;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Selections fired while the row is refreshing are ignored, as is a position whose adapter
        // item is null.
        if (appItemView.getRefreshing()) {
            return;
        }
        String item = appItemView.versionAdapter.getItem(position);
        if (item == null) {
            return;
        }
        String appType = appItemView.getAppType();
        // The key is the app type followed by _versionType; for example, a type POS gives
        // POS_versionType. startVersionCheck runs after the store, so it sees the new choice.
        appItemView.getAppPrefs().versionTypes.put(appType.concat("_versionType"), item);
        appItemView.startVersionCheck();
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
