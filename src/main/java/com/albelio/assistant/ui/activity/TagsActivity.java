/*
 * Lists all tags with pull-to-refresh and lets the user add, rename and delete them. When started
 * with the selTag extra, it instead lets the user pick tags for one employee. init reads the
 * selTag, empid and haveData extras, and initViews configures the title-bar buttons, the list and
 * the OK button. Presenter results come back through getRefreshDataSuccess, addDataSuccess,
 * deleteDataSuccess and the two error methods. Tags in haveData are marked selected on every load.
 * The OK button turns the selected rows into UserTagBean records tied to mParaEmpId.
 * addDataSuccess ends the screen with RESULT_OK.
 */
package com.albelio.assistant.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.model.pojo.UserTagBean;
import com.albelio.assistant.ui.adapter.TagsListAdapter;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.TagsPresenter;
import com.albelio.assistant.ui.view.TagsView;
import com.albelio.assistant.util.StringUtils;
import com.albelio.assistant.widget.CustomeSelManBar;
import com.albelio.assistant.widget.SwipeItemLayout;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;

public class TagsActivity extends BaseActivity<TagsView, TagsPresenter>
        implements TagsView, SwipeRefreshLayout.OnRefreshListener {
    @Override
    protected TagsPresenter createPresenter() {
        return new TagsPresenter();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_tags_list;
    }

    @Bind(R.id.rv_content)
    RecyclerView rvContent;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.common_selManBar)
    public CustomeSelManBar mSelManBar;
    @Bind(R.id.common_OK)
    public Button mCommonOK;

    private TagsListAdapter mAdapter;

    /**
     * When true, the search button is hidden, the OK button is shown, and the flag is passed to
     * the adapter.
     */
    private boolean mIsSelTag = false;//外部要求选择标签
    /**
     * Employee id stamped on every UserTagBean built by the OK button. getStringExtra leaves it
     * null when the extra is absent.
     */
    private String mParaEmpId = "";

    @Override
    public void init() {
        customeTitleBarResId = R.id.common_titleBar;
        mIsSelTag = getIntent().getBooleanExtra("selTag", false);
        mParaEmpId = getIntent().getStringExtra("empid");
        // A null value here makes getRefreshDataSuccess skip preselection.
        haveData = (List<TagBean>) getIntent().getSerializableExtra("haveData");
    }

    @Override
    public void initViews() {
        setTitle("标签");
        // The search button appears only outside pick mode, while the add button is always shown.
        if (!mIsSelTag) {
            getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
        } else {
            getCustomeTitleBar().getRightGeneralButton().setVisibility(View.GONE);
        }
        getCustomeTitleBar().getRightGeneralButton().setBackgroundResource(R.drawable.top_bar_search_btn);
        getCustomeTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createSearchIntent(TagsActivity.this));
            }
        });
        getCustomeTitleBar().getRightDoneButton().setVisibility(View.VISIBLE);
        getCustomeTitleBar().getRightDoneButton().setBackgroundResource(R.drawable.top_bar_add_btn);
        getCustomeTitleBar().getRightDoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inflates a fresh form, so every dialog gets its own name field.
                View addView = getLayoutInflater().inflate(R.layout.activity_tags_add,
                        ((LinearLayout) findViewById(R.id.tags_add_LL)));
                final EditText nameView = (EditText) addView.findViewById(R.id.tags_add_nameView);

                new AlertDialog.Builder(TagsActivity.this)
                        .setTitle("新标签的名称")
                        .setView(addView)
                        .setPositiveButton(getResources().getString(R.string.general_save),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String strTag = nameView.getText().toString();
                                        // An empty name shows a toast and closes the dialog
                                        // without calling the presenter.
                                        if (StringUtils.isEmpty(strTag)) {
                                            WidgetUtils.showToast(TagsActivity.this, "输入项不能为空");
                                            dialog.cancel();
                                        } else {
                                            // An empty id asks for a new tag, whereas editTag
                                            // passes the existing id to rename one.
                                            mPresenter.saveData("", strTag);
                                        }
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.general_cancel), null)
                        .show();
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty, and the pick-mode flag lets the adapter show selection state.
        mAdapter = new TagsListAdapter(this, null, mIsSelTag);
        rvContent.setAdapter(mAdapter);
        swipeRefresh.setOnRefreshListener(this);
        // Row touches are routed through SwipeItemLayout's touch listener.
        rvContent.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));

        if (SelManDataUtils.getInstance().isMultSel()) {
            mSelManBar.initControl();
            mSelManBar.setVisibility(SelManDataUtils.getInstance().isMultSel()
                    ? View.VISIBLE : View.GONE);
        }
        // Only pick mode makes OK visible, though its click handler is attached in both modes.
        if (mIsSelTag) {
            mCommonOK.setVisibility(View.VISIBLE);
        }
        mCommonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<UserTagBean> selData = new ArrayList<UserTagBean>();
                // For example, if rows with ids 3 and 7 out of three rows are selected, two
                // UserTagBeans are built with tagId 3 and 7, both carrying mParaEmpId.
                for (TagBean bean : mAdapter.getData()) {
                    if (bean.isSelected()) {
                        UserTagBean tagBean = new UserTagBean();
                        tagBean.setEmployeeId(mParaEmpId);
                        tagBean.setId("");  // 新增时不用传ID
                        tagBean.setTagId(bean.getId());
                        selData.add(tagBean);
                    }
                }
                // At least one selected tag is required; otherwise an error toast is shown and
                // nothing is sent.
                if (selData.size() > 0) {
                    mPresenter.saveUserTagData(selData);
                } else {
                    WidgetUtils.showToast(TagsActivity.this, "至少选择一项标签", WidgetUtils.ToastType.ERROR).show();
                }
            }
        });

        excuteStatesBar();
    }

    /**
     * Opens the same form prefilled with the current name and saves under the tag's existing id,
     * so the presenter updates it rather than creating a new one.
     */
    public void editTag(final TagBean oldBean) {
        View addView = getLayoutInflater().inflate(R.layout.activity_tags_add,
                ((LinearLayout) findViewById(R.id.tags_add_LL)));
        final EditText nameView = (EditText) addView.findViewById(R.id.tags_add_nameView);
        nameView.setText(oldBean.getName());

        new AlertDialog.Builder(TagsActivity.this)
                .setTitle("标签的名称")
                .setView(addView)
                .setNegativeButton(getResources().getString(R.string.general_cancel), null)
                .setPositiveButton(getResources().getString(R.string.general_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPresenter.saveData(oldBean.getId(), nameView.getText().toString());
                    }
                }).show();
    }

    public void deleteTag(TagBean oldBean) {
        // Deletion is by tag id only.
        mPresenter.delData(oldBean.getId());
    }

    //删除成功
    @Override
    public void deleteDataSuccess() {
        WidgetUtils.showToast(TagsActivity.this, "删除标签成功", WidgetUtils.ToastType.OK).show();
    }

    //增加或修改成功
    @Override
    public void addDataSuccess() {
        WidgetUtils.showToast(TagsActivity.this, "设置标签成功", WidgetUtils.ToastType.OK).show();

        // The caller's onActivityResult receives RESULT_OK once this screen finishes.
        setResult(RESULT_OK);
        finish();
    }

    //增加 或修改 失败
    @Override
    public void addDataError(String msg) {
        WidgetUtils.showToast(TagsActivity.this, msg, WidgetUtils.ToastType.ERROR).show();
    }

    @Override
    public void onRefresh() {
        mPresenter.getRefreshData();
    }

    @Override
    public void showRefreshView(final Boolean active) {
        // Posting sends setRefreshing through the view's message queue, so it runs on the UI
        // thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(active);
            }
        });
    }

    @Override
    public void initData() {
        // The first load reuses the refresh path.
        onRefresh();
    }

    @Override
    public void getDataError(String msg) {
        // Stops the spinner, then reports the message under the list.
        showRefreshView(false);
        Snackbar.make(rvContent, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Tags the caller already has, as read from the haveData extra, used only to preselect rows.
     */
    private List<TagBean> haveData;

    @Override
    public void getRefreshDataSuccess(List<TagBean> list) {
        //处理列表已选择项目
        if (haveData != null && list.size() > 0) {
            for (TagBean item : haveData) {
                for (TagBean bean : list) {
                    if (item.getId().equals(bean.getId())) {
                        bean.setSelected(true);
                    }
                }
            }
        }
        mAdapter.setNewData(list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 99) {//完全退出
                // Result 99 is passed on to this screen's own caller before finishing.
                setResult(99);
                finish();
            } else {
                // Any other result from request 1 reloads the list and, under multi-select,
                // reinitialises the selection bar.
                onRefresh();
                if (SelManDataUtils.getInstance().isMultSel()) {
                    mSelManBar.initControl();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
