/*
 * Holds the style settings of one form control: font size, border type and color, text color,
 * corner radius, three alignment codes and background color, each with a plain getter and setter.
 */
package org.x.model.form;

/**
 * 表单控件样式
 */
public class FieldStyleModel {
    private int fontSize;
    private int borderType;  //0 全框；1 下划线模式
    private String borderColor;
    private String color;
    private int cornerRadius;
    /**
     * alignment, inputAlign and labelAlign are separate int codes, and no setter checks their
     * range.
     */
    private int alignment;
    private int inputAlign;
    private int labelAlign;
    private String bgColor;

    /**
     * Every int starts at -1 and every string empty, instead of Java's 0 and null. A value that is
     * never set therefore reads back as -1 or an empty string, and no getter returns null unless
     * null is set explicitly.
     */
    public FieldStyleModel() {
        fontSize = -1;
        borderType = -1;
        borderColor = "";
        color = "";
        cornerRadius = -1;
        alignment = -1;
        inputAlign = -1;
        labelAlign = -1;
        bgColor = "";
    }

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

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getInputAlign() {
        return inputAlign;
    }

    public void setInputAlign(int inputAlign) {
        this.inputAlign = inputAlign;
    }

    public int getLabelAlign() {
        return labelAlign;
    }

    public void setLabelAlign(int labelAlign) {
        this.labelAlign = labelAlign;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes and ints bare, so a model with nothing set
        // prints fontSize=-1 and color=''.
        return "FieldStyleModel{" +
                "fontSize=" + fontSize +
                ", borderType=" + borderType +
                ", borderColor='" + borderColor + '\'' +
                ", color='" + color + '\'' +
                ", cornerRadius=" + cornerRadius +
                ", alignment=" + alignment +
                ", inputAlign=" + inputAlign +
                ", labelAlign=" + labelAlign +
                ", bgColor='" + bgColor + '\'' +
                '}';
    }
}
