/*
 * Edits a user's contact and profile details through a presenter. initData asks the presenter for
 * the record, and onRefreshSuccess keeps it in mBean and fills the six text fields. The save
 * button copies the fields back into that same object and hands it to the presenter. Results come
 * back through the UserDetailView callbacks: a load failure closes the screen, and save outcomes
 * are shown as toasts. Avatar changes go through profilePhotoWrapper, which needs activity results
 * forwarded to it.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;

import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.UserDetailPresenter;
import com.albelio.assistant.ui.view.UserDetailView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.renvovan.rainbowchat.logic.more.avatar.ProfileAvatarChangeWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;

public class UserDetailActivity extends BaseActivity<UserDetailView, UserDetailPresenter> implements UserDetailView {

    @Bind(R.id.et_Mobile)
    MaterialEditText etMobile;
    @Bind(R.id.et_Telephone)
    MaterialEditText etTelephone;
    @Bind(R.id.et_Wechat)
    MaterialEditText etWechat;
    @Bind(R.id.et_Email)
    MaterialEditText etEmail;
    @Bind(R.id.et_Skill)
    MaterialEditText etSkill;
    @Bind(R.id.et_Intro)
    MaterialEditText etIntro;
    @Bind(R.id.btnSave)
    Button btnSave;

    /**
     * Record last delivered by onRefreshSuccess; saving edits this object in place, so bean
     * properties the form does not show keep their loaded values.
     */
    private UserBean mBean;

    /**
     * 头像选择封装类
     */
    private ProfileAvatarChangeWrapper profilePhotoWrapper = null;

    @Override
    protected UserDetailPresenter createPresenter() {
        return new UserDetailPresenter();
    }

    @Override
    public void init() {
        customeTitleBarResId = R.id.user_more_titleBar;
    }

    @Override
    public void initData() {
        onRefresh();
    }

    @Override
    public void initViews() {
        setTitle("个人信息修改");

        // Must exist before any activity result can arrive, since onActivityResult calls it
        // without a null check.
        this.profilePhotoWrapper = new ProfileAvatarChangeWrapper(this, findViewById(R.id.user_info_MainLL));

        excuteStatesBar();
    }

    @Override
    public void initListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mapping mirrors onRefreshSuccess: mobile is phone1 and telephone is tel, so
                // swapping them here would store each number in the other's property.
                if (mBean != null) {
                    mBean.setTel(etTelephone.getText().toString());
                    mBean.setPhone1(etMobile.getText().toString());
                    mBean.setEmail(etEmail.getText().toString());
                    mBean.setWechat(etWechat.getText().toString());
                    mBean.setMyProfile(etIntro.getText().toString());
                    mBean.setGoodField(etSkill.getText().toString());
                }
                mPresenter.saveEmpData(mBean);
            }
        });
    }

    @Override
    public void showProgress(String msg) {
        showWaitingDialog(msg);
    }

    @Override
    public void hideProgress() {
        hideWaitingDialog();
    }

    public void onRefresh() {
        mPresenter.getEmpData();
    }

    @Override
    public void onRefreshSuccess(UserBean data) {
        mBean = data;
        // Each value is prefixed with an empty string so setText always receives a String,
        // whatever type the getter returns.
        if (mBean != null) {
            etEmail.setText("" + mBean.getEmail());
            etMobile.setText("" + mBean.getPhone1());
            etTelephone.setText("" + mBean.getTel());
            etWechat.setText("" + mBean.getWechat());
            etIntro.setText("" + mBean.getMyProfile());
            etSkill.setText("" + mBean.getGoodField());

            //显示用户头像
            ShowUserAvatar userAvatar = new ShowUserAvatar(this, mBean.getId(), (ImageView) findViewById(R.id.main_more_settings_avatarView), false, 120, 120);
            userAvatar.showCahedAvatar();
        }
    }

    @Override
    public void onRefreshFail(String msg) {
        // With no record there is nothing to edit, so the screen closes instead of showing empty
        // fields.
        finish();
    }

    @Override
    public void onSaveSuccess(Boolean data) {
        WidgetUtils.showToast(this, "更新用户信息成功", WidgetUtils.ToastType.OK).show();
    }

    @Override
    public void onSaveFail(String msg) {
        WidgetUtils.showToast(this, msg, WidgetUtils.ToastType.ERROR).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从系统中的“照相机”和相册中选择相片后，会回调到此，在此对选择到的头像进行修改
        this.profilePhotoWrapper.onParantActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_user_detail;
    }
}
