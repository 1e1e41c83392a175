/*
 * One form page: a label plus its SectionModel and ButtonModel lists, all read-only, with each
 * field null by default.
 */
package org.x.model.form;

import java.util.List;

/**
 * 表单的一页
 */
public class PageModel {
    private String label;
    private List<SectionModel> sections;
    private List<ButtonModel> buttons;

    public String getLabel() {
        return label;
    }

    public List<SectionModel> getSections() {
        return sections;
    }

    public List<ButtonModel> getButtons() {
        return buttons;
    }
}
