package binder

import android.view.View
import android.view.ViewGroup
import viewlist.ViewListPopulator

/** MainView's name for ViewListPopulator.populate. */
object ViewListBinder {
    fun <V : View, T> bind(items: List<T>, container: ViewGroup, viewFactory: () -> V, binder: (V, T) -> Unit) =
            ViewListPopulator.populate(items, container, viewFactory, binder)
}
