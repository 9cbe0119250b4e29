/*
 * Shows an address book as two list sections, frequent contacts and own department, loaded through
 * the presenter on pull-to-refresh. A row tap acts on the shared selection state in
 * SelManDataUtils: it toggles a checkbox in multi-select, picks one person, forwards clipboard
 * text, or opens a chat. initViews sets up the title bar and the sectioned adapter from that
 * state, and initData posts the first load so that it runs after the list's first layout. The
 * header view holders write the no-data frames and the branch entry into activity fields that
 * setData, getRefreshDataSuccess and the header binding read later, so a header must exist before
 * data is applied. A child screen that returns result 99 closes this one with 99 too.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.eva.android.widget.alert.AlertDialog;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.ContactsBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.ContactsPresenter;
import com.albelio.assistant.ui.view.ContactsView;
import com.albelio.assistant.util.StringUtils;
import com.albelio.assistant.widget.CustomeSelManBar;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

/**
 * 通讯录
 */
public class ContactsActivity extends BaseActivity<ContactsView, ContactsPresenter> implements ContactsView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned by the generated binder's bind and nulled in its unbind; the binder writes the
     * field directly, so bound fields cannot be private.
     */
    @Bind(R.id.rv_linker)
    RecyclerView rvLinker;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Its visibility doubles as the multi-select flag for rows: onBindItemViewHolder routes row
     * taps to the checkbox and shows checkboxes only while the bar is VISIBLE.
     */
    @Bind(R.id.common_selManBar)
    public CustomeSelManBar mSelManBar;

    /**
     * Holds the two sections registered in initViews under the keys "0" and "1".
     */
    private SectionedRecyclerViewAdapter sectionAdapter;
    private UserSection contactSection;
    private UserSection empSection;
    /**
     * Both no-data frames are found inside section headers by the header view holders, not by the
     * binder, so they stay null until the list has created those headers; setData dereferences
     * them.
     */
    FrameLayout flHeaderNoData;
    FrameLayout flTopNoData;

    /**
     * Set when the top header holder is built; getRefreshDataSuccess and the top header binding
     * both call methods on it, so they need that header to exist.
     */
    FrameLayout main_contacts_other_branch;

    @Override
    protected ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_contacts;
    }

    @Override
    public void init() {
        customeTitleBarResId = R.id.common_titleBar;
    }

    @Override
    public void initViews() {
        setTitle("通讯录");

        //是否隐藏左侧返回按钮
        getCustomeTitleBar().getLeftBackButton().setVisibility(SelManDataUtils.getInstance().getSelType() >= 0 ? View.VISIBLE : View.GONE);

        // A selType of 0 or more marks a selection mode, the only case where the back button is
        // shown. There, both a back tap and a title tap reset the shared selection and finish, so
        // nothing picked so far is kept. A negative selType wires no back action.
        if (SelManDataUtils.getInstance().getSelType() >= 0) {
            getCustomeTitleBar().getLeftBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelManDataUtils.getInstance().resetNoSelectStatus();
                    ContactsActivity.this.finish();
                }
            });
            getCustomeTitleBar().getTitleView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelManDataUtils.getInstance().resetNoSelectStatus();
                    ContactsActivity.this.finish();
                }
            });
        }

        //右侧搜索框初始化
        getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.top_bar_search_btn);
        //右侧转发/群聊按钮初始化
        getCustomeTitleBar().getRightDoneButton().setVisibility(SelManDataUtils.getInstance().isMultSel() ? View.GONE : View.VISIBLE);
        // The group-chat button is shown only outside multi-select, and it launches the group-chat
        // intent.
        getCustomeTitleBar().getRightDoneButton().setBackgroundResource(R.drawable.top_bar_groupchat_btn);

        //搜索
        getCustomeTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsActivity.this.startActivity(IntentFactory.createSearchIntent(ContactsActivity.this));
            }
        });

        //建群
        getCustomeTitleBar().getRightDoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsActivity.this.startActivity(IntentFactory.createGroupChatIntent(ContactsActivity.this));
            }
        });

        mSelManBar.setVisibility(SelManDataUtils.getInstance().isMultSel() ? View.VISIBLE : View.GONE);
        // rvLinker
        rvLinker.setLayoutManager(new LinearLayoutManager(this));
        sectionAdapter = new SectionedRecyclerViewAdapter();
        // The contacts section uses the larger header with the patient, group, tag and department
        // shortcuts. Both sections start with null data, which getContentItemsTotal reports as 0
        // rows until the first refresh.
        contactSection = new UserSection(this, UserSection.TAG_CONTACTS, R.layout.activity_contacts_head, null);
        empSection = new UserSection(this, UserSection.TAG_EMP, R.layout.activity_contacts_item_head, null);

        // Sections are laid out in insertion order, so contacts appear above the department list.
        sectionAdapter.addSection("0", contactSection);
        sectionAdapter.addSection("1", empSection);

        rvLinker.setAdapter(sectionAdapter);
        // RV 刷新
        swipeRefresh.setOnRefreshListener(this);

        //多选初始化
        if (SelManDataUtils.getInstance().isMultSel()) {
            // In multi-select the bar is initialised and the status bar adjusted once here;
            // onActivityResult re-runs initControl after a child screen returns.
            mSelManBar.initControl();
            excuteStatesBar();
        }
    }

    //是否显示患者
    private boolean isShowPatienter() {
        // Patient shortcuts show for a selType of 0 or below: -1 and 0 show them, 1 and above hide
        // them.
        return SelManDataUtils.getInstance().getSelType() <= 0;
    }

    //是否显示群聊
    private boolean isShowGroupChat() {
        // Group chat shows only for selType 4 or a negative value: for example, 0 to 3 hide it and
        // -1 shows it.
        return SelManDataUtils.getInstance().getSelType() == 4 || SelManDataUtils.getInstance().getSelType() < 0;
    }


    //下拉刷新
    @Override
    public void onRefresh() {
        // Also run by the first load that initData posts, and by onActivityResult when a child
        // screen returns without 99.
        mPresenter.getRefreshData();
    }

    @Override
    public void showRefreshView(final Boolean refresh) {
        // Posting puts setRefreshing on the view's UI message queue, so this can be called from
        // another thread and takes effect after any pending layout.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refresh);
            }
        });
    }

    /**
     * A direct call here could let setData run while flTopNoData and flHeaderNoData are still
     * null, because the header holders that assign them are created during layout.
     */
    @Override
    public void initData() {
        // 首次加载等列表第一次布局（建出分组头）之后再发，setData 要写分组头里的无数据界面
        rvLinker.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    @Override
    public void getDataError(String msg) {
        // A failed load only stops the spinner; the sections keep their previous lists and msg is
        // not shown.
        showRefreshView(false);
    }

    @Override
    public void getRefreshDataSuccess(ContactsBean contactsBean) {
        // When isOnlyOne is true the other-branch entry is shown. main_contacts_other_branch comes
        // from the top header holder, so the contacts header must already be built.
        main_contacts_other_branch.setVisibility(contactsBean.isOnlyOne()?View.VISIBLE:View.GONE);
        // Each setData shows or hides its header's no-data frame from the list size, then one
        // notifyDataSetChanged rebinds every header and row with the new lists.
        contactSection.setData(contactsBean.getContacts());
        empSection.setData(contactsBean.getEmp());
        sectionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Outside multi-select, back starts the intent from createPrssedHomeKeyIntent instead of
        // finishing, so this screen stays in place. In multi-select it drops the shared selection
        // before the normal back.
        if (!SelManDataUtils.getInstance().isMultSel()) {
            startActivity(com.eva.android.IntentFactory.createPrssedHomeKeyIntent());
        } else {
            SelManDataUtils.getInstance().resetNoSelectStatus();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by every startActivityForResult in the top header: groups, tags,
        // other departments and other branches.
        if (requestCode == 1) {
            if (SelManDataUtils.getInstance().isMultSel()) {
                mSelManBar.initControl();
            }
            // 99 is the code a finished pick returns, as the single-pick and forward dialogs below
            // set it. Passing it on and finishing closes each screen in the chain back to the one
            // that started the pick. Any other result just reloads the lists.
            if (resultCode == 99) {
                setResult(99);
                finish();
            } else {
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each UserSection is one list with its own header. topic picks the title and which header
     * view holder is built.
     */
    private class UserSection extends StatelessSection {
        /**
         * Values of topic: TAG_CONTACTS builds a TopHeaderViewHolder and drives flTopNoData, and
         * TAG_EMP builds a plain header and drives flHeaderNoData.
         */
        static final int TAG_CONTACTS = 0;
        static final int TAG_EMP = 1;
        Activity mContext;
        final int topic;

        String title;
        /**
         * Null until setData runs; getContentItemsTotal and onBindItemViewHolder treat null as no
         * rows.
         */
        ArrayList<UserBean> mdData;

        /**
         * Every section uses item_user rows, and only the header layout varies. A topic other than
         * the two tags leaves title null.
         */
        UserSection(Activity context, int topic, int headerlayout, ArrayList<UserBean> mdData) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.item_user)
                    .headerResourceId(headerlayout)
                    .build());
            this.mContext = context;
            this.topic = topic;
            this.mdData = mdData;
            switch (topic) {
                case TAG_CONTACTS:
                    title = "常用联系人";
                    break;
                case TAG_EMP:
                    title = "本部门";
                    break;
            }
        }

        /**
         * Keeps the list by reference and needs it to be non-null, since size() is called on it.
         * The matching no-data frame must already have been assigned by a header holder.
         */
        public void setData(ArrayList<UserBean> mdData) {
            this.mdData = mdData;
            //根据有无数据切换无数据界面
            if (mdData.size() == 0) {
                // For example, an empty contacts list shows flTopNoData and an empty department
                // list shows flHeaderNoData; a non-empty list hides the same frame.
                if (topic == TAG_CONTACTS) {
                    flTopNoData.setVisibility(View.VISIBLE);
                } else {
                    flHeaderNoData.setVisibility(View.VISIBLE);
                }
            } else {
                if (topic == TAG_CONTACTS) {
                    flTopNoData.setVisibility(View.GONE);
                } else {
                    flHeaderNoData.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getContentItemsTotal() {
            return mdData == null ? 0 : mdData.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(final View view) {
            return new ItemViewHolder(view);
        }

        /**
         * position is the index within this section's own list, so it indexes mdData directly.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            if (mdData == null)
                return;
            // 对数据进行绑定
            final UserBean bean = mdData.get(position);
            if (bean != null) {
                //名字
                itemHolder.tvName.setText(bean.getFullName());
                //职称
                itemHolder.tvJobTitleName.setText(bean.getJobTitleName());
                //专业
                itemHolder.tvMajorName.setText(bean.getMajorName());
                //是否显示职称内容，为空隐藏
                itemHolder.tvJobTitleName.setVisibility(StringUtils.isEmpty(bean.getJobTitleName()) ? View.GONE : View.VISIBLE);
                //用户头像
                Glide.with(mContext).load(bean.getImageUrl()).crossFade().into(itemHolder.imgItemHeader);
                //点击事件
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While the bar is visible (multi-select), a row tap acts as a checkbox
                        // click, unless the checkbox is disabled because the person is already in
                        // getFinalIds.
                        if (mSelManBar != null && mSelManBar.getVisibility() == View.VISIBLE) {
                            if (itemHolder.cbSel.isEnabled()) {
                                itemHolder.cbSel.performClick();
                            }
                        } else {
                            // Without multi-select, selType picks the action: 3 confirms and
                            // returns this one person, 4 forwards clipboard text to them, and any
                            // other value opens a chat with them.
                            if (SelManDataUtils.getInstance().getSelType() == 3) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("提示")
                                        .setMessage("确定选择此项？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The selection is replaced, not added to, so
                                                // exactly this one person is returned with result
                                                // 99.
                                                SelManDataUtils.getInstance().getSelMans().clear();
                                                SelManDataUtils.getInstance().getSelMans().add(bean);
                                                mContext.setResult(99);
                                                mContext.finish();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            } else if (SelManDataUtils.getInstance().getSelType() == 4) {
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                // With no text on the clipboard there is nothing to forward.
                                if (!clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemAt(0).getText() == null)
                                    return;
                                // Only the first item of the clip is read. Its text is copied into
                                // msg before the dialog, so the message that is sent matches the
                                // one shown.
                                final String msg = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("转发给 " + bean.getFullName())
                                        .setMessage(msg)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The selection is reset and the screen closes with
                                                // 99 right after the send call returns.
                                                MessageHelper.sendPlainTextMessageAsync(mContext, bean.getId(), bean.getFullName(), msg, 0, 0, null);
                                                SelManDataUtils.getInstance().resetNoSelectStatus();
                                                mContext.setResult(99);
                                                mContext.finish();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            } else {
                                mContext.startActivity(IntentFactory.createChatIntent(mContext, bean.getId(), bean.getFullName()));
                            }
                        }
                    }
                });
                //判断是否多选，然后控制多选控件的显示隐藏
                itemHolder.cbSel.setVisibility(mSelManBar != null ? mSelManBar.getVisibility() : View.GONE);
                //多选控件的点击事件
                itemHolder.cbSel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onClick runs after the checkbox has toggled, so isChecked gives the new
                        // state: checked adds the person to the bar and unchecked removes them.
                        if (itemHolder.cbSel.isChecked()) {
                            mSelManBar.putUser(bean);
                        } else {
                            mSelManBar.removeUser(bean);
                        }
                    }
                });
                //初始化的时候拿到选择的人做显示
                itemHolder.cbSel.setChecked(mSelManBar != null && mSelManBar.isExitUser(bean) != null);
                // 复用的控件可能来自已禁用的条目，先恢复可用
                itemHolder.cbSel.setEnabled(true);
                // People in getFinalIds override the bar's state: they show as checked and are
                // locked disabled, which also blocks the row-tap path above.
                for (UserBean checkedBean : SelManDataUtils.getInstance().getFinalIds()) {
                    if (bean.getId().equals(checkedBean.getId())) {
                        itemHolder.cbSel.setChecked(true);
                        itemHolder.cbSel.setEnabled(false);
                        break;
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(final View view) {
            // The holder type follows topic, and onBindHeaderViewHolder casts to the same type, so
            // the two checks must stay in step.
            if (topic == TAG_CONTACTS) {
                return new TopHeaderViewHolder(view);
            } else {
                return new HeaderViewHolder(view);
            }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            if (topic == TAG_CONTACTS) {
                final TopHeaderViewHolder itemHolder = (TopHeaderViewHolder) holder;
                itemHolder.tvTitle.setText(title);
                //我的患者
                itemHolder.main_contacts_my_patients.setVisibility(ContactsActivity.this.isShowPatienter() ? View.VISIBLE : View.GONE);
                // The patient shortcut starts the patient list with false here and with true for
                // the department entry below, without waiting for a result.
                itemHolder.main_contacts_my_patients.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsActivity.this.startActivity(IntentFactory.createPatienterActivityIntent(ContactsActivity.this, false));
                    }
                });
                //科室患者
                itemHolder.main_contacts_dep_patients.setVisibility(ContactsActivity.this.isShowPatienter() ? View.VISIBLE : View.GONE);
                itemHolder.main_contacts_dep_patients.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsActivity.this.startActivity(IntentFactory.createPatienterActivityIntent(ContactsActivity.this, true));
                    }
                });
                //群聊
                itemHolder.main_contacts_groupchat.setVisibility(ContactsActivity.this.isShowGroupChat() ? View.VISIBLE : View.GONE);
                // Groups, tags and the two department entries use startActivityForResult with code
                // 1, so a pick made there can close this screen through onActivityResult.
                itemHolder.main_contacts_groupchat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactsActivity.this, GroupsActivity.class);
                        ContactsActivity.this.startActivityForResult(intent, 1);
                    }
                });

                //标签
                itemHolder.main_contacts_tags.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsActivity.this.startActivityForResult(IntentFactory.createTagsActivityIntent(ContactsActivity.this), 1);
                    }
                });

                //其他科室
                itemHolder.main_contacts_other_deps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsActivity.this.startActivityForResult(IntentFactory.createDepsActivityIntent(ContactsActivity.this, "", ""), 1);
                    }
                });
                // main_contacts_other_branch is the activity field assigned by
                // TopHeaderViewHolder, not a member of itemHolder.
                main_contacts_other_branch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsActivity.this.startActivityForResult(IntentFactory.creatBranchActivityIntent(ContactsActivity.this, "", ""), 1);
                    }
                });
            } else {
                final HeaderViewHolder itemHolder = (HeaderViewHolder) holder;
                itemHolder.tvTitle.setText(title);
            }
        }
    }

    /**
     * Besides its own shortcut frames, the constructor assigns the activity's flTopNoData and
     * main_contacts_other_branch, which are read outside the list binding.
     */
    private class TopHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;

        FrameLayout main_contacts_my_patients;
        FrameLayout main_contacts_dep_patients;
        FrameLayout main_contacts_groupchat;
        FrameLayout main_contacts_tags;
        FrameLayout main_contacts_other_deps;

        TopHeaderViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvName);

            flTopNoData = (FrameLayout) view.findViewById(R.id.linkerNoData);

            main_contacts_my_patients = (FrameLayout) view.findViewById(R.id.main_contacts_my_patients);
            main_contacts_dep_patients = (FrameLayout) view.findViewById(R.id.main_contacts_dep_patients);
            main_contacts_groupchat = (FrameLayout) view.findViewById(R.id.main_contacts_groupchat);
            main_contacts_tags = (FrameLayout) view.findViewById(R.id.main_contacts_tags);
            main_contacts_other_deps = (FrameLayout) view.findViewById(R.id.main_contacts_other_deps);
            main_contacts_other_branch = (FrameLayout) view.findViewById(R.id.main_contacts_other_branch);

        }
    }

    /**
     * Plain section header; its constructor assigns the activity's flHeaderNoData for setData to
     * show or hide.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvName);
            flHeaderNoData = (FrameLayout) view.findViewById(R.id.linkerNoData);
        }
    }

    /**
     * Caches the row views looked up in item_user, so binding does not search the view tree again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView imgItemHeader;
        private final TextView tvName;
        private final TextView tvJobTitleName;
        private final TextView tvMajorName;

        /**
         * Its visibility, checked state and enabled state are all reset on every bind, since
         * holders are reused across people.
         */
        private final CheckBox cbSel;

        ItemViewHolder(View view) {
            super(view);
            rootView = view;
            imgItemHeader = (ImageView) view.findViewById(R.id.roster_list_avatarView);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvJobTitleName = (TextView) view.findViewById(R.id.tv_jobTitleName);
            tvMajorName = (TextView) view.findViewById(R.id.tv_majorName);
            cbSel = (CheckBox) view.findViewById(R.id.cbSel);
        }
    }
}
