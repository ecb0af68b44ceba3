/*
 * Holds one collection chosen by kind: a HashMap for 1, a LinkedHashSet for 3 and an ArrayDeque
 * for any other value.
 */
package app.support;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Route;

public final class RouteCollection {
    /**
     * The cast needs the Set built for kind 3; any other kind throws ClassCastException here.
     */
    public final synchronized void removeRoute(Route route) {
        Intrinsics.checkNotNullParameter(route, "route");
        ((Set) this.collection).remove(route);
    }

    public final Object collection;

    public RouteCollection(int kind) {
        if (kind != 1) {
            if (kind != 3) {
                this.collection = new ArrayDeque();
                return;
            } else {
                this.collection = new LinkedHashSet();
                return;
            }
        }
        this.collection = new HashMap();
    }
}
