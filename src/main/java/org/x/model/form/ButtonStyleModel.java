package org.x.model.form;

/**
 * 按钮样式
 */
public class ButtonStyleModel {
}
