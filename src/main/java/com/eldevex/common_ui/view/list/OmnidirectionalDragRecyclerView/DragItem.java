/*
 * Declares four float setters for position and animation offsets, each marked @Keep so code
 * shrinking neither removes nor renames them.
 */
package com.eldevex.common_ui.view.list.OmnidirectionalDragRecyclerView;

import androidx.annotation.Keep;

public class DragItem {
    @Keep
    private void setAnimationDY(float dy) {
        throw null;
    }

    @Keep
    private void setAnimationDx(float dx) {
        throw null;
    }

    @Keep
    public void setX(float x) {
        throw null;
    }

    @Keep
    public void setY(float y) {
        throw null;
    }
}
