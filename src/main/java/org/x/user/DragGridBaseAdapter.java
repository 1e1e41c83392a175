package org.x.user;

/**
 * Contract for adapters of a grid whose items can be dragged to new positions.
 */
public interface DragGridBaseAdapter {
    /**
     * 重新排序
     * @param oldPosition 老的位置
     * @param newPosition 新的位置
     */
    void reorderItems(int oldPosition, int newPosition);
    /**
     * 隐藏这个Item
     * @param hidePosition 隐藏的位置
     */
    void setHideItem(int hidePosition);

    void stop();
}
