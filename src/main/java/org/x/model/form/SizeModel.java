/*
 * Holds a single int, read through getW, which is 0 when unset.
 */
package org.x.model.form;

/**
 * 控件宽度（百分比）
 */
public class SizeModel {
    private int w;

    public int getW() {
        return w;
    }
}
