/*
 * Holds one process-wide selection state that a caller sets before opening a contact picker and
 * that the picker screens read and change. Both lists are created once and are only ever cleared,
 * never replaced, so every screen holding them sees the same contents. resetNoSelectStatus returns
 * everything to the no-selection state when a pick is over.
 */
package com.albelio.assistant;

import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.widget.CustomeSelManBar;

import java.util.ArrayList;

/**
 * 全局的选人状态（IntentFactory 打开通讯录选人前设置，各选人界面读取）。
 * selType：小于 0 不选人；0 发起群聊；1 邀请入群；2 选多人返回调用方（日程参与人、网页）；3 选一人；4 选一人转发。
 */
public class SelManDataUtils {

    private static SelManDataUtils instance;

    /**
     * Starts at -1, so isMultSel is false until setSelType runs.
     */
    private int selType = -1;
    /** 已选的人（选人栏、编辑已选界面共用同一个列表） */
    private final ArrayList<UserBean> selMans = new ArrayList<>();
    /** 已确定不可取消的人（如已在群里的成员），列表中显示为选中且不可点 */
    private final ArrayList<UserBean> finalIds = new ArrayList<>();
    /** 邀请入群时的群 id */
    private String gidForInit;
    /** 当前的选人栏（编辑已选界面用） */
    private CustomeSelManBar mSelManBar;

    /**
     * Synchronized so that two threads calling this for the first time cannot create two
     * instances.
     */
    public static synchronized SelManDataUtils getInstance() {
        if (instance == null) {
            instance = new SelManDataUtils();
        }
        return instance;
    }

    public int getSelType() {
        return selType;
    }

    public void setSelType(int selType) {
        this.selType = selType;
    }

    /** 是否多选（发起群聊、邀请入群、选多人） */
    public boolean isMultSel() {
        // Types 3 and 4, and any negative value, count as single selection or no selection.
        return selType == 0 || selType == 1 || selType == 2;
    }

    public ArrayList<UserBean> getSelMans() {
        return selMans;
    }

    public ArrayList<UserBean> getFinalIds() {
        return finalIds;
    }

    public String getGidForInit() {
        return gidForInit;
    }

    public void setGidForInit(String gidForInit) {
        this.gidForInit = gidForInit;
    }

    public CustomeSelManBar getmSelManBar() {
        return mSelManBar;
    }

    public void setmSelManBar(CustomeSelManBar selManBar) {
        this.mSelManBar = selManBar;
    }

    /** 回到不选人状态，清空已选 */
    public void resetNoSelectStatus() {
        selType = -1;
        // Cleared in place rather than replaced, so lists already handed out by getSelMans and
        // getFinalIds are emptied too.
        selMans.clear();
        finalIds.clear();
        gidForInit = null;
        // Dropping the reference means the static instance no longer holds on to the last
        // selection bar.
        mSelManBar = null;
    }
}
