/*
 * Plain holder for a button's label, size and style, each read and written through a getter and
 * setter with no checks; unset fields stay null.
 */
package org.x.model.form;

/**
 * 按钮样式信息
 */
public class ButtonModel {
    private String label;
    private SizeModel size;
    private ButtonStyleModel style;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public SizeModel getSize() {
        return size;
    }

    public void setSize(SizeModel size) {
        this.size = size;
    }

    public ButtonStyleModel getStyle() {
        return style;
    }

    public void setStyle(ButtonStyleModel style) {
        this.style = style;
    }
}
