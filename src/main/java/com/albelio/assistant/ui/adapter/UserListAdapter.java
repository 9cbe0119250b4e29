/*
 * Binds users into item_user rows and decides what a row tap means. When a CustomeSelManBar is
 * given and visible, a tap toggles the row's checkbox, which adds the user to that bar or removes
 * it. Users in SelManDataUtils.getFinalIds are shown checked and locked. Without a visible bar,
 * the selection type held by the shared SelManDataUtils singleton picks the action. Type 3
 * confirms a single pick into getSelMans and finishes with result 99. Type 4 forwards clipboard
 * text to the user as a chat message. Any other type opens a chat with the user.
 */
package com.albelio.assistant.ui.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eva.android.widget.alert.AlertDialog;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.util.StringUtils;
import com.albelio.assistant.widget.CustomeSelManBar;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

public class UserListAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    private Activity mContext;
    /**
     * May be null. Then checkboxes are hidden and row taps go to the type-based actions instead.
     */
    private CustomeSelManBar mSelManBar;

    public UserListAdapter(Activity context, @Nullable List<UserBean> data, CustomeSelManBar customeSelManBar) {
        super(R.layout.item_user, data);
        mContext = context;
        mSelManBar = customeSelManBar;
    }

    @Override
    protected void convert(BaseViewHolder helper, final UserBean bean) {
        // The job title view is hidden when the user has no job title, so the row does not show an
        // empty line.
        helper.setText(R.id.tv_name, bean.getFullName())
        .setText(R.id.tv_jobTitleName, bean.getJobTitleName())
        .setText(R.id.tv_majorName, bean.getMajorName())
        .setVisible(R.id.tv_jobTitleName,!StringUtils.isEmpty(bean.getJobTitleName()));

        ImageView avatarImageView = (ImageView) helper.getView(R.id.roster_list_avatarView);
        // Loads the avatar asynchronously from the user's image URL with a cross-fade.
        Glide.with(mContext)
                .load(bean.getImageUrl())
                .crossFade()
                .into(avatarImageView);

        final CheckBox cbSel = (CheckBox) helper.getView(R.id.cbSel);
        // Box visibility copies the bar's visibility at bind time. Rows bound earlier keep their
        // old visibility until they are rebound.
        cbSel.setVisibility(mSelManBar == null ? View.GONE : mSelManBar.getVisibility());
        cbSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs after the box has toggled itself, so isChecked is already the
                // new state: checked adds the user to the bar, unchecked removes it.
                if (cbSel.isChecked()) {
                    mSelManBar.putUser(bean);
                } else {
                    mSelManBar.removeUser(bean);
                }
            }
        });
        // Checked only when the bar finds this user, i.e. returns a non-null match. A null bar
        // leaves the box unchecked.
        cbSel.setChecked(mSelManBar != null && mSelManBar.isExitUser(bean) != null);
        // Users in getFinalIds are forced checked and disabled, overriding the state set just
        // above, so they cannot be deselected here; any other user's box is enabled again, as the
        // holder may come from a disabled row. Ids are compared with equals, so bean.getId()
        // must not be null.
        cbSel.setEnabled(true);
        for (UserBean userBean : SelManDataUtils.getInstance().getFinalIds()) {
            if (bean.getId().equals(userBean.getId())) {
                cbSel.setChecked(true);
                cbSel.setEnabled(false); //不可用
                break;
            }
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection mode means the bar exists and is visible. Then a row tap acts as a
                // checkbox click, except for locked users, whose box is disabled.
                if (mSelManBar != null && (mSelManBar == null || mSelManBar.getVisibility() == View.VISIBLE)) {
                    if (cbSel.isEnabled()) cbSel.performClick();
                } else {
                    // Type 3 asks for confirmation. On confirm, getSelMans is cleared before the
                    // add, so it holds exactly this one user. Result 99 goes back to the screen
                    // that started this one.
                    if (SelManDataUtils.getInstance().getSelType() == 3) {//选人，单选
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("确定选择此项？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SelManDataUtils.getInstance().getSelMans().clear();
                                        SelManDataUtils.getInstance().getSelMans().add(bean);
                                        mContext.setResult(99);
                                        mContext.finish();
                                    }
                                })
                                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else if (SelManDataUtils.getInstance().getSelType() == 4) {//选人，单选，转发
                        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // With no text on the clipboard there is nothing to forward.
                        if (!clipboardManager.hasPrimaryClip() || clipboardManager.getPrimaryClip().getItemAt(0).getText() == null)
                            return;
                        // Only the first clip item is forwarded; it is shown in the dialog for
                        // confirmation.
                        final String msg = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();

                        new AlertDialog.Builder(mContext)
                                .setTitle("转发给 " + bean.getFullName())
                                .setMessage(msg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the text to this user's id. Shared selection
                                        // status is reset before finishing with result 99.
                                        MessageHelper.sendPlainTextMessageAsync(mContext, bean.getId(), bean.getFullName(), msg, 0, 0, null);
                                        SelManDataUtils.getInstance().resetNoSelectStatus();
                                        mContext.setResult(99);
                                        mContext.finish();
                                    }
                                })
                                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        // Default action opens a chat with the tapped user.
                        mContext.startActivity(IntentFactory.createChatIntent(mContext, bean.getId(), bean.getFullName()));
                    }
                }
            }
        });
    }
}
