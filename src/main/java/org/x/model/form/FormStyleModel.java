/*
 * Describes a form-style reply by extending BaseFormModel with the nested ResultModel as its type
 * argument. ResultModel holds a boolean flag plus one style object each for fields, sections,
 * buttons and labels.
 */
package org.x.model.form;

/**
 * 表单样式解析model
 */
public class FormStyleModel extends BaseFormModel<FormStyleModel.ResultModel> {

    /**
     * Objects are stored as they are passed in; the setters neither copy nor check them.
     */
    public static class ResultModel {
        /**
         * Reads false when never set.
         */
        private boolean xeach;
        private FieldStyleModel field;
        private SectionStyleModel section;
        private ButtonStyleModel button;
        private LabelStyleModel label;

        public boolean isXeach() {
            return xeach;
        }

        public void setXeach(boolean xeach) {
            this.xeach = xeach;
        }

        public FieldStyleModel getField() {
            return field;
        }

        public void setField(FieldStyleModel field) {
            this.field = field;
        }

        public SectionStyleModel getSection() {
            return section;
        }

        public void setSection(SectionStyleModel section) {
            this.section = section;
        }

        public ButtonStyleModel getButton() {
            return button;
        }

        public void setButton(ButtonStyleModel button) {
            this.button = button;
        }

        public LabelStyleModel getLabel() {
            return label;
        }

        public void setLabel(LabelStyleModel label) {
            this.label = label;
        }

        /**
         * Each nested style is printed through its own toString, and a null one prints as null.
         */
        @Override
        public String toString() {
            return "ResultModel{" +
                    "xeach=" + xeach +
                    ", field=" + field +
                    ", section=" + section +
                    ", button=" + button +
                    ", label=" + label +
                    '}';
        }
    }
}
