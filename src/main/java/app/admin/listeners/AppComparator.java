package app.admin.listeners;

import java.util.Comparator;

import api.model.AppEntry;

/**
 * Items must be AppEntry; any other type throws ClassCastException. Positions are compared with
 * Integer.compare.
 */
public final class AppComparator<T> implements Comparator<T> {
    public final int compare(T first, T second) {
        return Integer.compare(((AppEntry) first).getPosition(), ((AppEntry) second).getPosition());
    }
}
