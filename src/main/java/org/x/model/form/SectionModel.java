/*
 * Holds one form section: its id, its label, the list of fields it contains and its style, each
 * with a plain getter and setter.
 */
package org.x.model.form;

import java.util.List;

/**
 * 栏目
 */
public class SectionModel {
    private String id;
    private String label;
    private List<SectionFieldModel> fields;
    private SectionStyleModel style;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this model; it is null
     * until setFields is called.
     */
    public List<SectionFieldModel> getFields() {
        return fields;
    }

    public void setFields(List<SectionFieldModel> fields) {
        this.fields = fields;
    }

    public SectionStyleModel getStyle() {
        return style;
    }

    public void setStyle(SectionStyleModel style) {
        this.style = style;
    }

    @Override
    public String toString() {
        return "SectionModel{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", fields=" + fields +
                ", style=" + style +
                '}';
    }
}
