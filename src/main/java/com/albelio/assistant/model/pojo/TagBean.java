/*
 * Tag with its member count, from getTagsData. Only the selection flag can be changed.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;

/**
 * 标签。
 */
public class TagBean implements Serializable {
    private String id;
    private String name;//标签名
    private int count;//标签下人数
    /**
     * A client-side flag, but it is an ordinary field, so Gson reads and writes it along with the
     * JSON.
     */
    private boolean selected;//界面上是否选中

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
