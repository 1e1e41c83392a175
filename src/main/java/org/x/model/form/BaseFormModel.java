/*
 * Wraps a form response as a success flag and a read-only result of type T.
 */
package org.x.model.form;

/**
 * 表单接口的返回
 */
public class BaseFormModel<T> {
    private boolean success;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }
}
