/*
 * News item from the paged getHomeData response, read-only on the client.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;

/**
 * 首页资讯。
 */
public class NewsBean implements Serializable {
    /**
     * May carry markup, so displaying it as plain text would show the tags.
     */
    private String title;//标题（可含html）
    private String dept;//发布部门
    /**
     * A long because millisecond counts such as 1,500,000,000,000 exceed int's maximum of
     * 2,147,483,647.
     */
    private long createTime;//发布时间（毫秒）
    private int commentCount;//评论数
    private String titleImg;//标题图片地址
    private String url;//详情页地址
    private String content;//内容

    public String getTitle() {
        return title;
    }

    public String getDept() {
        return dept;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
