/*
 * Describes one control in a section: a free-form type string, a label, a hint, a SizeModel and a
 * SectionFieldStyleModel, with getters only and no checks on any value.
 */
package org.x.model.form;

/**
 * 栏目下的控件
 */
public class SectionFieldModel {
    private String type;
    private String label;
    private String hint;
    private SizeModel size;
    private SectionFieldStyleModel styles;

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public SizeModel getSize() {
        return size;
    }

    public SectionFieldStyleModel getStyles() {
        return styles;
    }
}
