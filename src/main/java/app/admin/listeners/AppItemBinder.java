package app.admin.listeners;

import android.widget.ArrayAdapter;

import com.eldevex.launcher.ui.admin.AppRowView;
import com.squareup.picasso.y_2;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.VersionChecker;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import api.model.AppEntry;
import api.model.Feature;
import api.model.FeatureType;
import api.model.Icon;

import text.TextUtils;

import util.AppIconLoader;

import versions.ApplicationTag;

/**
 * Binds one AppEntry to its AppRowView: package, type, version check, name, version choices, icon
 * and feature button.
 */
public final class AppItemBinder extends Lambda implements Function2<AppRowView, AppEntry, Unit> {
    public static final AppItemBinder INSTANCE = new AppItemBinder(2);

    @Override // kotlin.jvm.functions.Function2
    public final Unit invoke(AppRowView appRowView, AppEntry appEntry) {
        String url;
        AppRowView view = appRowView;
        AppEntry app = appEntry;

        String packageId = app.getPackageId();
        view.appPackageName = packageId;
        String type = app.getType();
        view.appType = type;
        // The check uses the version type stored for this app type. It starts before the rest of
        // the row is filled.
        VersionChecker.VersionData versionData = new VersionChecker.VersionData(AppIconLoader.load(view.getContext(), view.appPackageName), view.appType, view.appPrefs.getVersionType(view.appType));
        view.versionChecker.check(versionData, view);
        view.views.nameText.setText(app.getName());
        Iterable<ApplicationTag> supportedVersions = app.getSupportedVersions();
        final ArrayList supportedTags = new ArrayList<>();
        for (ApplicationTag tag : supportedVersions) {
            // GOOGLE_PLAY is never offered as a version choice.
            if (tag != ApplicationTag.GOOGLE_PLAY) {
                supportedTags.add(tag);
            }
        }
        Iterable versionTags = K1.u_2.r2(supportedTags);
        ArrayList arrayList = new ArrayList(K1.o_2.N1(versionTags));
        Iterator it = versionTags.iterator();
        while (it.hasNext()) {
            arrayList.add(((ApplicationTag) it.next()).name());
        }
        ArrayAdapter<String> arrayAdapter = view.versionAdapter;
        arrayAdapter.clear();
        arrayAdapter.addAll(arrayList);
        arrayAdapter.notifyDataSetChanged();
        // The version picker shows only with two or more choices; one choice or none hides it.
        if (arrayAdapter.getCount() > 1) {
            view.views.versionContainer.setVisibility(0);
        } else {
            view.views.versionContainer.setVisibility(8);
        }

        // Hidden first, so that after a previous bind a row without an OPEN_URL_BUTTON feature
        // does not keep the old button.
        view.views.featureButton.setVisibility(8);
        Icon icon = app.getIcon();
        if (icon != null) {
            url = icon.getUrl();
        } else {
            url = null;
        }

        k.o_2 imageView = view.views.iconView;
        if (url != null) {
            // loads the icon with a fallback resource, sized 192x192
            y_2 request = com.squareup.picasso.u_2.d().e(url);
            // Same image resource as used when the entry has no icon URL.
            request.c = 2131623937;
            request.b.a(192, 192);
            request.a(imageView, new A.i_2(0));
        } else if (imageView != null) {
            imageView.setImageResource(2131623937);
        }

        Iterable<Feature> features = app.getFeatures();
        Iterator<Feature> it2 = features.iterator();
        while (it2.hasNext()) {
            Feature feature = it2.next();
            String type2 = feature.getType();
            FeatureType actionType = null;
            // Null, blank or unknown feature types are skipped. valueOf is case-sensitive, so the
            // type must match the enum constant name exactly.
            if (type2 != null && !TextUtils.isBlank(type2)) {
                try {
                    actionType = FeatureType.valueOf(type2);
                } catch (IllegalArgumentException e) {
                }
            }

            if (actionType == null) {
            } else if (actionType == FeatureType.OPEN_URL_BUTTON) {
                view.views.featureButton.setVisibility(0);
                view.views.featureButton.setText(feature.getTitle());
                view.views.featureButton.setOnClickListener(new AppFeatureClickListener(feature, view));
            }
        }
        return Unit.INSTANCE;
    }

    public AppItemBinder(int i) {
        super(i);
    }
}
