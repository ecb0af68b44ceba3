package viewlist

import android.view.View
import android.view.ViewGroup

/**
 * Fills a container with one child per item: each child comes from viewFactory, is bound to its
 * item by binder and is added in list order.
 */
object ViewListPopulator {
    fun <V : View, T> populate(items: List<T>, container: ViewGroup, viewFactory: () -> V, binder: (V, T) -> Unit) {
        for (item in items) {
            val view = viewFactory()
            binder(view, item)
            container.addView(view)
        }
    }
}
