/*
 * Holds the style settings of a form label: font size, border type and color, background and text
 * colors, corner radius and alignment, each with a plain getter and setter.
 */
package org.x.model.form;

/**
 * 标题样式
 */
public class LabelStyleModel {
    /**
     * With no constructor, ints start at 0 and strings at null, unlike FieldStyleModel's -1 and
     * empty defaults. An unset label therefore reads border type 0 and alignment 0, the codes
     * marked as defaults on those fields.
     */
    private int fontSize;
    private int borderType;  //0 默认，全框；1 下划线模式
    private String borderColor;
    private String bgColor;
    private String color;
    private int cornerRadius;
    private int labelAlign;  // 0 默认，左对齐;1 居中对齐;2 右对齐

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getLabelAlign() {
        return labelAlign;
    }

    public void setLabelAlign(int labelAlign) {
        this.labelAlign = labelAlign;
    }

    @Override
    public String toString() {
        // Strings are quoted, so a null color prints as color='null'.
        return "LabelStyleModel{" +
                "fontSize=" + fontSize +
                ", borderType=" + borderType +
                ", borderColor='" + borderColor + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", color='" + color + '\'' +
                ", cornerRadius=" + cornerRadius +
                ", labelAlign=" + labelAlign +
                '}';
    }
}
