/*
 * Groups four enums that name the choices for control layout, input-area alignment, label
 * alignment and border type.
 */
package org.x.model.form;

/**
 * form的样式定义
 */
public class FormEnum {

    //定义控件的布局方式
    public enum FieldAlignment {
        horizontal, vertical
    }

    //定义控件输入区域的对齐方式
    public enum FieldInputAling {
        left, center, right
    }

    //定义标题文字对齐方式
    public enum FieldLabelAlign {
        left, center, right
    }

    //控件边框类型
    public enum FieldBorderType {
        rect, bottomline
    }

}
