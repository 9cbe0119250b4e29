/*
 * Holds one page of a list response: the items on that page and the total count across all pages.
 */
package com.albelio.assistant.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据：当前页的列表与总数。
 */
public class PageList<T> implements Serializable {
    private List<T> list;//当前页数据
    /**
     * Counts every page, so it can exceed list.size().
     */
    private int total;//总条数

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
