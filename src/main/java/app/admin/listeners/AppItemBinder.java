/*
 * Fills an AppUpdateView from an AppEntry. Package name and type are set first because the version
 * check reads them back from the view. The name, version choices, icon and feature button follow.
 * The single INSTANCE is used as a two-argument Kotlin function, with arity 2, that takes the view
 * and the entry and returns Unit.
 */
package app.admin.listeners;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.eldevex.launcher.ui.admin.AppUpdateView;
import com.eldevex.launcher.ui.main.LoadErrorLogger;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.VersionChecker;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import api.model.AppEntry;
import api.model.Feature;
import api.model.FeatureType;
import api.model.Icon;

import kotlin.text.StringsKt;

import util.InstalledVersionLoader;

import api.model.ApplicationTag;

/**
 * Binds one AppEntry to its AppUpdateView: package, type, version check, name, version choices, icon
 * and feature button.
 */
public final class AppItemBinder extends Lambda<Unit> implements Function2<AppUpdateView, AppEntry, Unit> {
    public static final AppItemBinder INSTANCE = new AppItemBinder(2);

    @Override // kotlin.jvm.functions.Function2
    public final Unit invoke(AppUpdateView view, AppEntry app) {
        String url;

        String packageId = app.getPackageId();
        view.setAppPackageName(packageId);
        String type = app.getType();
        view.setAppType(type);
        // The version data combines the installed version loaded for the package, the app type and
        // the version type stored for that type. checkVersion receives the view itself as its
        // second argument.
        VersionChecker.VersionData versionData = new VersionChecker.VersionData(InstalledVersionLoader.load(view.getContext(), view.getAppPackageName()), view.getAppType(), view.getAppPrefs().getVersionType(view.getAppType()));
        view.getVersionChecker().checkVersion(versionData, view);
        view.views.nameText.setText(app.getName());
        Iterable<ApplicationTag> supportedVersions = app.getSupportedVersions();
        final ArrayList supportedTags = new ArrayList<>();
        for (ApplicationTag tag : supportedVersions) {
            // GOOGLE_PLAY is never offered as a choice. The remaining tags are sorted in the
            // enum's natural order, which is declaration order, and listed by their names.
            if (tag != ApplicationTag.GOOGLE_PLAY) {
                supportedTags.add(tag);
            }
        }
        Iterable versionTags = CollectionsKt.sorted(supportedTags);
        ArrayList versionNames = new ArrayList();
        Iterator tagIterator = versionTags.iterator();
        while (tagIterator.hasNext()) {
            versionNames.add(((ApplicationTag) tagIterator.next()).name());
        }
        ArrayAdapter<String> arrayAdapter = view.versionAdapter;
        arrayAdapter.clear();
        arrayAdapter.addAll(versionNames);
        arrayAdapter.notifyDataSetChanged();
        // The version picker is shown only with two or more choices; with one or none there is
        // nothing to pick.
        if (arrayAdapter.getCount() > 1) {
            view.views.versionTypeLayout.setVisibility(View.VISIBLE);
        } else {
            view.views.versionTypeLayout.setVisibility(View.GONE);
        }

        // The feature button is hidden first, so it stays hidden unless an OPEN_URL_BUTTON feature
        // further down turns it on.
        view.views.featureButton.setVisibility(View.GONE);
        Icon icon = app.getIcon();
        if (icon != null) {
            url = icon.getUrl();
        } else {
            url = null;
        }

        ImageView imageView = view.views.appIcon;
        // With an icon URL, Picasso loads it resized to 192x192 and falls back to the same
        // resource on error. Without a URL, that resource is set directly.
        if (url != null) {
            // loads the icon with a fallback resource, sized 192x192
            RequestCreator request = Picasso.get().load(url);
            request.error(2131623937);
            request.resize(192, 192);
            request.into(imageView, new LoadErrorLogger());
        } else if (imageView != null) {
            imageView.setImageResource(2131623937);
        }

        Iterable<Feature> features = app.getFeatures();
        Iterator<Feature> featureIterator = features.iterator();
        while (featureIterator.hasNext()) {
            Feature feature = featureIterator.next();
            String featureTypeName = feature.getType();
            FeatureType actionType = null;
            // Null, blank or unknown type names leave actionType null, and that feature is
            // skipped. valueOf throws IllegalArgumentException for a name not in FeatureType, and
            // the exception is swallowed.
            if (featureTypeName != null && !StringsKt.isBlank(featureTypeName)) {
                try {
                    actionType = FeatureType.valueOf(featureTypeName);
                } catch (IllegalArgumentException e) {
                }
            }

            if (actionType == null) {
            } else if (actionType == FeatureType.OPEN_URL_BUTTON) {
                view.views.featureButton.setVisibility(View.VISIBLE);
                view.views.featureButton.setText(feature.getTitle());
                view.views.featureButton.setOnClickListener(new AppFeatureClickListener(feature, view));
            }
        }
        return Unit.INSTANCE;
    }

    public AppItemBinder(int arity) {
        super(arity);
    }
}
