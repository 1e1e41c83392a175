/*
 * Pairs a field style with a label style for controls inside a section; both stay null until set,
 * and toString prints each through its own toString.
 */
package org.x.model.form;

/**
 * 栏目下控件样式
 */
public class SectionFieldStyleModel {
    private FieldStyleModel field;
    private LabelStyleModel label;

    public FieldStyleModel getField() {
        return field;
    }

    public void setField(FieldStyleModel field) {
        this.field = field;
    }

    public LabelStyleModel getLabel() {
        return label;
    }

    public void setLabel(LabelStyleModel label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "SectionFieldStyleModel{" +
                "field=" + field +
                ", label=" + label +
                '}';
    }
}
