/*
 * A bar that shows the people currently picked, who live in the shared list from SelManDataUtils,
 * and ends a pick session. putUser and removeUser edit that list by id and redraw the bar; tapping
 * the names opens CreateGroupActivity to edit the selection. The OK button either passes a copy of
 * the list to GroupPickHelper (selType 0 or 1) or finishes the host with result code 99. Because
 * the list is a singleton, every screen in a pick session reads and edits the same selection.
 * initControl also registers this bar with the singleton.
 */
package com.albelio.assistant.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.activity.CreateGroupActivity;
import com.renvovan.rainbowchat.logic.chat_group.utils.GroupPickHelper;

import java.util.ArrayList;

/**
 * 选人栏：显示已选的人（点击进入“编辑已选”界面），“确定”结束选人。
 * 已选的人就是 SelManDataUtils.getSelMans()。
 */
public class CustomeSelManBar extends LinearLayout {

    /**
     * Shows the count and names, and is the tap target for editing the selection.
     */
    private TextView mNamesView;
    private Button mOkButton;

    public CustomeSelManBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.selman_bar_bg);
        // With attachToRoot set to true, the layout's children are added straight under this
        // LinearLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_selman_bar, this, true);
        mNamesView = (TextView) findViewById(R.id.selman_bar_names);
        mOkButton = (Button) findViewById(R.id.selman_bar_ok);

        //编辑已选
        mNamesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is found by unwrapping the view's context, and startActivityForResult
                // gives the host its result when the editor closes.
                Activity host = getHostActivity();
                // 请求码 1：返回后宿主界面刷新选人栏
                host.startActivityForResult(new Intent(host, CreateGroupActivity.class), 1);
            }
        });
        //确定
        mOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Draws the current selection at once, so the bar shows the count even before initControl
        // is called.
        refresh();
    }

    /** 按已选的人刷新显示，并登记为当前选人栏 */
    public void initControl() {
        // The singleton keeps a reference to this bar from here on; refresh then redraws it from
        // the shared list.
        SelManDataUtils.getInstance().setmSelManBar(this);
        refresh();
    }

    public void putUser(UserBean bean) {
        // Adding is skipped when someone with the same id is already picked, so the list never
        // gains a duplicate id through this method; the bar is redrawn either way.
        if (isExitUser(bean) == null) {
            SelManDataUtils.getInstance().getSelMans().add(bean);
        }
        refresh();
    }

    public void removeUser(UserBean bean) {
        // Removing the element found in the list, rather than bean itself, makes removal go by id
        // however UserBean compares for equality.
        UserBean held = isExitUser(bean);
        if (held != null) {
            SelManDataUtils.getInstance().getSelMans().remove(held);
        }
        refresh();
    }

    /** 已选中时返回已选列表里的那个人（按 id 比较），否则返回 null */
    public UserBean isExitUser(UserBean bean) {
        for (UserBean user : SelManDataUtils.getInstance().getSelMans()) {
            // Entries with a null id never match. When the list is not empty, bean must be
            // non-null, because its getId is read for each entry.
            if (user.getId() != null && user.getId().equals(bean.getId())) {
                return user;
            }
        }
        return null;
    }

    private void refresh() {
        // Reads the shared list on each redraw, so changes made by other screens appear here.
        ArrayList<UserBean> selMans = SelManDataUtils.getInstance().getSelMans();
        StringBuilder names = new StringBuilder();
        for (UserBean user : selMans) {
            // Names are joined with 、, so two picked people A and B give 已选2人：A、B and 确定(2); an
            // empty list gives 已选0人： and 确定(0).
            names.append(names.length() > 0 ? "、" : "").append(user.getFullName());
        }
        mNamesView.setText("已选" + selMans.size() + "人：" + names);
        mOkButton.setText("确定(" + selMans.size() + ")");
    }

    /**
     * 确定：选多人（selType 2）时以 99 结束，调用方读取 getSelMans() 后自行重置；
     * 发起群聊/邀请入群交给 GroupPickHelper（它处理完后调用 {@link #finishPick(Activity)}）。
     */
    private void confirm() {
        Activity host = getHostActivity();
        SelManDataUtils data = SelManDataUtils.getInstance();
        int selType = data.getSelType();
        // A new ArrayList copies the selection, so later edits to the shared list do not change
        // what GroupPickHelper received.
        if (selType == 0 || selType == 1) {
            GroupPickHelper.onGroupPick(host, selType, data.getGidForInit(), new ArrayList<>(data.getSelMans()));
            return;
        }
        // Any other selType ends here: the shared list is left in place for the caller to read.
        host.setResult(99);
        host.finish();
    }

    /** 结束发起群聊/邀请入群的选人：清除选人状态，以 99 逐层关闭选人界面 */
    public static void finishPick(Activity host) {
        SelManDataUtils.getInstance().resetNoSelectStatus();
        host.setResult(99);
        host.finish();
    }

    private Activity getHostActivity() {
        Context context = getContext();
        // A view can be created with a wrapped context rather than the Activity itself, so
        // wrappers are peeled off one by one. If no Activity is found, the cast below throws
        // ClassCastException, so this bar must sit inside an Activity's views.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
