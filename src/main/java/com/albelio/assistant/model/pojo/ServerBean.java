/*
 * Read-only entry from getServerListByType that pairs a unit name with its server address.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;

/**
 * 可选的服务器（单位）。
 */
public class ServerBean implements Serializable {
    private String companyName;//单位名称
    private String appAddr;//服务器地址（IP或主机名）

    public String getCompanyName() {
        return companyName;
    }

    public String getAppAddr() {
        return appAddr;
    }
}
