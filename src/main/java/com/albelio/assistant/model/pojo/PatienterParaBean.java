/*
 * Filter choices from getPatienterValueListData, with one string list for each filter that
 * getPatienterListData accepts. Unlike the other beans, it does not implement Serializable.
 */
package com.albelio.assistant.model.pojo;

import java.util.ArrayList;

/**
 * 患者列表的筛选项。
 */
public class PatienterParaBean {
    private ArrayList<String> diseaseList;//诊断
    private ArrayList<String> methodList;//疗法
    private ArrayList<String> cycleList;//周期
    private ArrayList<String> labelList;//标签

    public ArrayList<String> getDiseaseList() {
        return diseaseList;
    }

    public ArrayList<String> getMethodList() {
        return methodList;
    }

    public ArrayList<String> getCycleList() {
        return cycleList;
    }

    public ArrayList<String> getLabelList() {
        return labelList;
    }
}
