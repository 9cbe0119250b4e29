/*
 * Carries two id strings for person selection, keeping the ids being chosen apart from the ids
 * already confirmed.
 */
package com.albelio.assistant.model.pojo;

public class ParaSelManBean {
    private String toSelIds;//被选中人员ids
    private String finalIds;//已确认人员ids

    public String getToSelIds() {
        return toSelIds;
    }

    public void setToSelIds(String toSelIds) {
        this.toSelIds = toSelIds;
    }

    public String getFinalIds() {
        return finalIds;
    }

    public void setFinalIds(String finalIds) {
        this.finalIds = finalIds;
    }
}
