/*
 * Wraps a backend answer in a code, a message and typed data. The no-argument constructor and the
 * setters let a JSON mapper fill it field by field.
 */
package com.vellarex.customize.bus.http.bean;

/** The backend's answer: code 0 is success, message says why otherwise, data carries the result. */
public class ResultBean<T> {
    public int code;
    public String message;
    public T data;

    public ResultBean() {
    }

    public ResultBean(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Only code 0 counts as success, but data may still be null, so callers check it too.
     */
    public boolean isSuccessful() {
        return code == 0;
    }
}
