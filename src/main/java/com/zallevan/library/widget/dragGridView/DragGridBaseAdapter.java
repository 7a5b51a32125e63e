/*
 * Interface a grid adapter implements so items can be reordered, hidden or marked disabled by
 * position.
 */
package com.zallevan.library.widget.dragGridView;

public interface DragGridBaseAdapter {
    void reorderItems(int originalPosition, int newPosition);
    void setHideItem(int hidePosition);
    boolean isDisabledItem(int position);
}
