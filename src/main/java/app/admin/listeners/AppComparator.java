package app.admin.listeners;

import java.util.Comparator;

import api.model.AppEntry;

/**
 * Items must be AppEntry; any other type throws ClassCastException. Positions are compared with
 * Integer.compare.
 */
public final class AppComparator<T> implements Comparator<T> {
    public final int compare(T t, T t2) {
        Object obj = t;
        Object obj2 = t2;
        return Integer.compare(((AppEntry) obj).getPosition(), ((AppEntry) obj2).getPosition());
    }
}
