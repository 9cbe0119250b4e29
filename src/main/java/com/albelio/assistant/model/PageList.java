package com.albelio.assistant.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据：当前页的列表与总数。
 */
public class PageList<T> implements Serializable {
    private List<T> list;//当前页数据
    private int total;//总条数
    private int page;//页码，从1开始
    private int pageSize;//每页条数

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
