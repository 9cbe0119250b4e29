/*
 * Read-only group record filled from JSON. It has no setters, so it carries only what the server
 * sent.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;

/**
 * 群组（搜索结果），groupId即聊天群id。
 */
public class GroupInfoBean implements Serializable {
    private String groupId;
    private String groupName;//群名称
    private String userName;//群主
    private String includeValue;//匹配到的内容
    /**
     * An address string to load the image from, not the image data itself.
     */
    private String image;//群头像地址

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUserName() {
        return userName;
    }

    public String getIncludeValue() {
        return includeValue;
    }

    public String getImage() {
        return image;
    }
}
