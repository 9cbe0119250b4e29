/*
 * Follow-up record that is read from getPatienterHisListData and also built on the client for
 * PatienterHisSave and PatienterHisDelete, which post it as JSON. Client code fills it through the
 * setters.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 患者随访记录。
 */
public class PatienterHisBean implements Serializable {
    private String id;//新增时为空
    private String suffererId;//患者id
    /**
     * Sent as text in the stated pattern, so the client has to format it before saving. HH is the
     * 24-hour field, so 2 p.m. is written 14:00:00.
     */
    private String recordsDate;//随访时间 yyyy-MM-dd HH:mm:ss
    private String recordsContent;//随访内容
    /**
     * Images travel inline as Base64 strings inside the JSON body. Base64 turns every 3 bytes into
     * 4 characters, so a 300 KB image adds about 400 KB to the request.
     */
    private ArrayList<String> files;//图片（Base64）
    private String divisionName;//科室
    private String followName;//随访人

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSuffererId() {
        return suffererId;
    }

    public void setSuffererId(String suffererId) {
        this.suffererId = suffererId;
    }

    public String getRecordsDate() {
        return recordsDate;
    }

    public void setRecordsDate(String recordsDate) {
        this.recordsDate = recordsDate;
    }

    public String getRecordsContent() {
        return recordsContent;
    }

    public void setRecordsContent(String recordsContent) {
        this.recordsContent = recordsContent;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }

    /**
     * divisionName and followName have getters only; they come from the server and are never set
     * on the client.
     */
    public String getDivisionName() {
        return divisionName;
    }

    public String getFollowName() {
        return followName;
    }
}
