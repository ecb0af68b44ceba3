/*
 * Captures the generic type List<? extends AppEntry> so Gson can decode a stored JSON array into
 * AppEntry objects.
 */
package app.core;

import api.model.AppEntry;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class LauncherAppListType extends TypeToken<List<? extends AppEntry>> {
}
