/*
 * Holds a response envelope with a numeric code, a message and a payload of any type, and is
 * Serializable so it can be stored or passed whole.
 */
package com.albelio.assistant.helper;

import java.io.Serializable;

/**
 * ================================================
 * 项目接口返回数据格式基类
 * <p>
 * ================================================
 */
public class LzyResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        // Each field is printed on its own tab-indented line for readable log output.
        return "LzyResponse{" +
                "\n\tcode=" + code +
                "\n\tmsg='" + msg + '\'' +
                "\n\tdata=" + data +
                "\n" + '}';
    }
}
