/*
 * Shows one contact's profile, looked up by an id passed in the launching intent, and lets the
 * user start a chat with that person or edit their tags. The id read in init feeds onRefresh,
 * which asks the presenter to load the person. onRefreshSuccess stores the result in mBean and
 * fills the views, while onRefreshFail shows the error and closes the screen. Both click handlers
 * depend on mBean having loaded. Returning from tag selection with a success result triggers a
 * fresh load, so the tag list shown stays current.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.UserInfoPresenter;
import com.albelio.assistant.ui.view.UserChatInfoView;
import com.albelio.assistant.util.StringUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.List;

public class UserChatInfoActivity extends BaseActivity<UserChatInfoView, UserInfoPresenter> implements UserChatInfoView {

    @Bind(R.id.et_Mobile)
    TextView etMobile;
    @Bind(R.id.et_Telephone)
    TextView etTelephone;
    @Bind(R.id.et_Tag)
    TextView etTag;
    @Bind(R.id.et_Skill)
    TextView etSkill;
    @Bind(R.id.et_Intro)
    TextView etIntro;

    @Bind(R.id.roster_list_avatarView)
    ImageView roster_list_avatarView;
    @Bind(R.id.tv_nickname)
    TextView etNickName;
    @Bind(R.id.tv_jobTitleName)
    TextView etJobTitleName;
    @Bind(R.id.tv_sex)
    TextView etSex;
    @Bind(R.id.tv_majorName)
    TextView etmajorName;
    @Bind(R.id.cbSel)
    TextView cbSel;
    @Bind(R.id.btnSend)
    Button btnSend;

    /**
     * Null until a load succeeds with data; both click handlers do nothing while it is null.
     */
    private UserBean mBean;
    private String mId;
    /**
     * The "PARA_DATA" key must match the one init reads, or mId arrives as null.
     */
    public static void runActivity(Context context, String id){
        Intent intent = new Intent(context, UserChatInfoActivity.class);
        intent.putExtra("PARA_DATA", id);
        context.startActivity(intent);
    }
    @Override
    protected UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }

    @Override
    public void init() {
        customeTitleBarResId = R.id.user_info_titleBar;
        mId=getIntent().getStringExtra("PARA_DATA");
    }

    @Override
    public void initData() {
onRefresh();
    }

    @Override
    public void initViews() {
        setTitle("个人资料");
        excuteStatesBar();
    }

    @Override
    public void initListener() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to chat with until the profile has loaded.
                if (mBean != null)
                    startActivity(IntentFactory.createChatIntent(UserChatInfoActivity.this, mBean.getId(), mBean.getFullName()));
            }
        });

        cbSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 must match the check in onActivityResult, or the reload after
                // editing tags never happens. The tags are known once the profile has loaded.
                if (mBean != null)
                    startActivityForResult(IntentFactory.createTagsSelActivityIntent(UserChatInfoActivity.this, mId, mBean.getTagList()), 1);
            }
        });
    }

    @Override
    public void showProgress(String message) {
        showWaitingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideWaitingDialog();
    }

    public void onRefresh() {
            // Reloads the whole profile for mId; the outcome is handled by onRefreshSuccess or
            // onRefreshFail.
            mPresenter.getSelectEmp(mId);
    }

    @Override
    public void onRefreshSuccess(UserBean data) {

        // Assigned before the null check, so a null result also disables the send and tag actions.
        mBean=data;
        if(mBean!=null){
            // Concatenating with an empty string turns a null value into the text "null" instead
            // of throwing.
            etNickName.setText(""+mBean.getFullName());
            etJobTitleName.setText(""+mBean.getJobTitleName());
            if(StringUtils.isEmpty(mBean.getJobTitleName())){
                etJobTitleName.setVisibility(View.GONE);
            }
            etmajorName.setText(""+mBean.getMajorName());
            // Normalizes the code before matching. " W" becomes "w" and shows 女, and "m" shows 男.
            // Anything else, including a null sex that becomes "null", is displayed as the
            // normalized text.
            String sex=(mBean.getSex()+"").toLowerCase().trim();
            if(sex.equals("w")){
                sex="女";
            }else if(sex.equals("m")){
                sex="男";

            }
            etSex.setText(sex);

            etMobile.setText(""+mBean.getPhone1());
            etTelephone.setText(""+mBean.getTel());
            // Joins tag names with commas and drops the trailing one: tags A and B build "A,B,"
            // and end as "A,B". An empty or null list leaves an empty string.
            String tag="";
            List<TagBean> list=mBean.getTagList();
            if(list!=null){
                for(TagBean t:list){
                    tag+=t.getName()+",";
                }
                if(tag.length()>0){
                    tag=tag.substring(0,tag.length()-1);
                }
            }
            etTag.setText(tag);
            etIntro.setText(""+mBean.getMyProfile());
            etSkill.setText(""+mBean.getGoodField());


            // Glide loads the avatar asynchronously with a cross-fade, tied to this activity's
            // lifecycle.
            Glide
                    .with(this)
                    .load(mBean.getImageUrl())
                    .crossFade()
                    .into(roster_list_avatarView);

        }
    }

    @Override
    public void onRefreshFail(String msg) {
        WidgetUtils.showToast(this,msg, WidgetUtils.ToastType.ERROR).show();
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 comes only from the tag view. Only RESULT_OK reloads, so a cancelled
        // selection keeps the data already shown.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected int provideContentViewId() {
        return R.layout.activity_user_chat_info;
    }
}
