package com.eldevex.common_ui.view.list.OmnidirectionalDragRecyclerView;

import c.a_2;

public class DragItem {
    @a_2
    private void setAnimationDY(float dy) {
        throw null;
    }

    @a_2
    private void setAnimationDx(float dx) {
        throw null;
    }

    @a_2
    public void setX(float x) {
        throw null;
    }

    @a_2
    public void setY(float y) {
        throw null;
    }
}
