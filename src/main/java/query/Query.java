/*
 * Wraps a collection for simple lookups: where filters into a new Query, which firstOrNull or sum
 * can then read, so calls chain.
 */
package query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Small query helper over a collection.
 */
public class Query<T> {
    public final Collection<T> items;

    public Query(Collection<T> items) {
        // Stored by reference, so later changes to the collection show up in later queries.
        this.items = items;
    }

    public T firstOrNull(Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        // Null both when nothing matches and when the matching item is itself null.
        return null;
    }

    public Query<T> where(Predicate<T> predicate) {
        List<T> matching = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                matching.add(item);
            }
        }
        return new Query<>(matching);
    }

    public double sum(ToDoubleFunction<T> selector) {
        // An empty collection sums to 0.
        double sum = 0;
        for (T item : items) {
            sum += selector.applyAsDouble(item);
        }
        return sum;
    }
}
