/*
 * Entry from the banner and home-apps responses. In ChatFragment's banner, logo is the image that
 * gets loaded, and a tap opens url together with name.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;

/**
 * 首页应用。
 */
public class AppsBean implements Serializable {
    private String id;
    private String name;//应用名称
    private String logo;//图标地址
    private String url;//应用页面地址

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }
}
