package org.x.model.form;

/**
 * 选项（单选/多选/下拉）
 */
public class OptionModel {
}
