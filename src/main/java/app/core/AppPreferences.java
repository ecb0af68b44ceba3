package app.core;

import json.JsonCodec;
import json.JsonCodecBuilder;

import intrinsics.KotlinIntrinsics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import api.model.AppEntry;

import com.eldevex.launcher.ui.LauncherActivity;

import types.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All writes use commit, which is synchronous, hence the ApplySharedPref suppressions.
 */
public final class AppPreferences {
    @NotNull
    public final SharedPreferences prefs;
    @NotNull
    public final JsonCodec json;
    @NotNull
    public final HashMap<String, String> versionTypes;

    public AppPreferences(@NotNull Context context) {
        KotlinIntrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("private_pref", Context.MODE_PRIVATE);
        KotlinIntrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
        JsonCodecBuilder builder = new JsonCodecBuilder();
        this.json = builder.build();
        this.versionTypes = new HashMap();
    }

    @Nullable
    public final String getDefaultApplication() {
        return this.prefs.getString("defaultApplication", null);
    }

    @SuppressLint({"ApplySharedPref"})
    public final void setDefaultApplication(@Nullable String application) {
        SharedPreferences.Editor editor;
        if (application != null) {
            String current = this.getDefaultApplication();
            // Setting the current default again clears it. With current "x": set "x" gives null,
            // set "y" gives "y".
            if (current != null && KotlinIntrinsics.areEqual(application, current)) {
                editor = this.prefs.edit().putString("defaultApplication", null);
            } else {
                editor = this.prefs.edit().putString("defaultApplication", application);
            }
        } else {
            editor = this.prefs.edit().putString("defaultApplication", null);
        }

        editor.commit();
    }

    @SuppressLint({"ApplySharedPref"})
    public final void setLastWrongPinInputTimestamp(@Nullable Long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        long timestamp;
        if (value != null) {
            timestamp = value;
        } else {
            // A null value is stored as -1.
            timestamp = -1L;
        }

        editor.putLong("lastWrongPinInputTimestamp", timestamp).commit();
    }

    @SuppressLint({"ApplySharedPref"})
    public final void setDefaultAppRunning(boolean value) {
        this.prefs.edit().putBoolean("defaultAppRunning", value).commit();
    }

    @NotNull
    public final LauncherActivity.ViewContext getViewContext() {
        String stored = this.prefs.getString("viewContext", null);
        // Defaults to BASE when nothing is stored. valueOf throws IllegalArgumentException if the
        // stored name is not a constant.
        LauncherActivity.ViewContext viewContext = LauncherActivity.ViewContext.valueOf(stored != null ? stored : "BASE");
        return viewContext;
    }

    public final void setViewContext(@NotNull LauncherActivity.ViewContext viewContext) {
        KotlinIntrinsics.checkNotNullParameter(viewContext, "viewContext");
        this.prefs.edit().putString("viewContext", viewContext.name()).commit();
    }

    @Nullable
    public final List<AppEntry> getStoredLauncherApplications() {
        String stored = this.prefs.getString("storedLauncherApplications", null);
        if (stored == null) {
            return null;
        }
        // The subclass keeps the generic list type at runtime, which erasure would otherwise lose.
        TypeToken listType = new LauncherAppListType();
        JsonCodec codec = this.json;
        // Returns null only when nothing was ever stored.
        return (List<AppEntry>) codec.fromJson(stored, new TypeToken<>(listType.type));
    }

    @SuppressLint({"ApplySharedPref"})
    public final void setUserPassword(@NotNull String password) {
        KotlinIntrinsics.checkNotNullParameter(password, "password");
        this.prefs.edit().putString("user_pass", password).commit();
    }


    @Nullable
    public final String getVersionType(@NotNull String appType) {
        KotlinIntrinsics.checkNotNullParameter(appType, "appType");
        // Reads the in-memory map, not prefs, under a suffixed key: "pos" is looked up as
        // "pos_versionType". Falls back to "PROD".
        String versionType = this.versionTypes.get(appType + "_versionType");
        return versionType != null ? versionType : "PROD";
    }
}
