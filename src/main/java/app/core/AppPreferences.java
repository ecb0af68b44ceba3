/*
 * Keeps launcher settings in the private SharedPreferences file "private_pref" and writes each
 * change synchronously with commit. Getters return a default when a key is absent. The launcher
 * app list is decoded from JSON with Gson. Version types go through a map whose reads and writes
 * go straight to the same preferences.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import api.model.AppEntry;
import api.model.RemoteServerType;

import com.eldevex.launcher.ui.LauncherActivity;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppPreferences {
    /**
     * Shared by every accessor; setters block until the write reaches disk.
     */
    @NotNull
    public final SharedPreferences prefs;
    /**
     * Gson with default settings, used here only to decode the stored app list.
     */
    @NotNull
    public final Gson json;
    /**
     * Only get and put are overridden. Other map methods such as containsKey or size see only
     * entries put through this instance, not what is stored.
     */
    @NotNull
    public final HashMap<String, String> versionTypes;

    public AppPreferences(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("private_pref", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
        GsonBuilder builder = new GsonBuilder();
        this.json = builder.create();
        // The version-type choices live in prefs (same file), so they are kept across restarts.
        this.versionTypes = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                // The key is cast to String, so a key of any other type throws ClassCastException.
                return prefs.getString((String) key, null);
            }

            @Override
            public String put(String key, String value) {
                // Commits first, then returns the previous in-memory value, which can be null even
                // when a value was stored.
                prefs.edit().putString(key, value).commit();
                return super.put(key, value);
            }
        };
    }

    @Nullable
    public final String getDefaultApplication() {
        return this.prefs.getString("defaultApplication", null);
    }

    /**
     * Acts as a toggle: with "a" stored, passing "a" clears it, passing "b" stores "b", and
     * passing null clears it.
     */
    @SuppressLint({"ApplySharedPref"})
    public final void setDefaultApplication(@Nullable String application) {
        SharedPreferences.Editor editor;
        if (application != null) {
            String current = this.getDefaultApplication();
            if (current != null && Intrinsics.areEqual(application, current)) {
                // Putting null removes the key, so getDefaultApplication then returns null.
                editor = this.prefs.edit().putString("defaultApplication", null);
            } else {
                editor = this.prefs.edit().putString("defaultApplication", application);
            }
        } else {
            editor = this.prefs.edit().putString("defaultApplication", null);
        }

        editor.commit();
    }

    /**
     * A null value is stored as -1, because a long preference can't hold null.
     */
    @SuppressLint({"ApplySharedPref"})
    public final void setLastWrongPinInputTimestamp(@Nullable Long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        long timestamp;
        if (value != null) {
            timestamp = value;
        } else {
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
        // valueOf throws IllegalArgumentException if the stored name is no longer a constant. With
        // nothing stored, the result is BASE.
        LauncherActivity.ViewContext viewContext = LauncherActivity.ViewContext.valueOf(stored != null ? stored : "BASE");
        return viewContext;
    }

    public final void setViewContext(@NotNull LauncherActivity.ViewContext viewContext) {
        Intrinsics.checkNotNullParameter(viewContext, "viewContext");
        // Stored by name so that valueOf in the getter can read it back.
        this.prefs.edit().putString("viewContext", viewContext.name()).commit();
    }

    /**
     * Returns null when no list has been stored.
     */
    @Nullable
    public final List<AppEntry> getStoredLauncherApplications() {
        String stored = this.prefs.getString("storedLauncherApplications", null);
        if (stored == null) {
            return null;
        }
        // The TypeToken subclass keeps the generic list type that erasure would drop, so Gson
        // builds AppEntry objects.
        TypeToken listType = new LauncherAppListType();
        return this.json.fromJson(stored, listType.getType());
    }

    @SuppressLint({"ApplySharedPref"})
    public final void setUserPassword(@NotNull String password) {
        Intrinsics.checkNotNullParameter(password, "password");
        this.prefs.edit().putString("user_pass", password).commit();
    }


    @Nullable
    public final String getVersionType(@NotNull String appType) {
        Intrinsics.checkNotNullParameter(appType, "appType");
        // Reads the stored choice (prefs) under a suffixed key: "pos" is looked up as
        // "pos_versionType". Falls back to "PROD".
        String versionType = this.versionTypes.get(appType + "_versionType");
        return versionType != null ? versionType : "PROD";
    }

    public final boolean getTerminalLockModeActive() {
        // False until the flag is first written.
        return this.prefs.getBoolean("terminalLockMode", false);
    }

    /**
     * The version server in use, stored by name; APP (production) when nothing is stored.
     */
    @NotNull
    public final RemoteServerType getRemoteServerType() {
        // valueOf throws IllegalArgumentException if the stored name doesn't match a constant.
        return RemoteServerType.valueOf(this.prefs.getString("remoteServerType", RemoteServerType.APP.name()));
    }

    @SuppressLint({"ApplySharedPref"})
    public final void setRemoteServerType(@NotNull RemoteServerType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.prefs.edit().putString("remoteServerType", type.name()).commit();
    }

    /**
     * The custom server URL, read by VersionRepository when the type is CUSTOM.
     */
    @Nullable
    public final String getRemoteServer() {
        return this.prefs.getString("remote_server_url", null);
    }

    @SuppressLint({"ApplySharedPref"})
    public final void setRemoteServer(@Nullable String url) {
        // Passing null removes the key, so getRemoteServer returns null afterwards.
        this.prefs.edit().putString("remote_server_url", url).commit();
    }
}
