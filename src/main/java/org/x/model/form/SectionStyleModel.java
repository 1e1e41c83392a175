/*
 * Mutable style bean for a section: an int font size and three colours kept as strings. Every
 * field has a plain getter and setter with no validation, so fontSize stays 0 and the colours stay
 * null until set.
 */
package org.x.model.form;

/**
 * 栏目样式
 */
public class SectionStyleModel {
    private int fontSize;
    private String color;
    private String bgColor;
    private String bottomLineColor;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBottomLineColor() {
        return bottomLineColor;
    }

    public void setBottomLineColor(String bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
    }
}
