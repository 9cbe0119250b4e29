/*
 * Shows one patient's profile and lets the user hand that patient over to someone picked from a
 * list. init reads the patient UID from the "mParaUID" intent extra, initData calls onRefresh, and
 * the presenter answers through onRefreshSuccess, which fills the views, or onRefreshFail, which
 * shows a toast. Both screens launched from here use request code 1. When a pick returns result
 * code 99, onActivityResult asks the presenter to transfer the patient to the first entry in the
 * SelManDataUtils singleton and then clears that selection; any other result reloads the profile.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.PatienterInfoPresenter;
import com.albelio.assistant.ui.view.PatienterInfoView;
import com.albelio.assistant.util.DataUtils;
import com.albelio.assistant.util.DateUtil;
import com.renvovan.rainbowchat.utils.IntentFactory;

public class PatienterInfoActivity extends BaseActivity<PatienterInfoView, PatienterInfoPresenter> implements PatienterInfoView {

    public String TAG = "PatienterInfoActivity";

    @Bind(R.id.patienter_settings_currentUserBtn)
    RelativeLayout currentUserBtn;

    @Bind(R.id.patienter_settings_avatarView)
    ImageView viewlocalUserAvatar;
    @Bind(R.id.tv_patienter_zz)
    TextView tvpatienterzd;
    @Bind(R.id.tv_patienter_otherzd)
    TextView tvpatienterotherzd;
    @Bind(R.id.tv_patienter_age)
    TextView tvpatienterage;
    @Bind(R.id.tv_patienter_lf)
    TextView tvpatienterlf;
    @Bind(R.id.tv_patienter_status)
    TextView tvpatienterstatus;
    @Bind(R.id.tv_patienter_tag)
    TextView tvpatientertag;
    @Bind(R.id.tv_patienter_jd)
    TextView tvpatienterjd;

    /**
     * UID of the patient shown, used both to load the profile and as the source of a transfer;
     * null if the extra was not supplied.
     */
    private String mParaUID;

    @Bind(R.id.cbSel)
    TextView cbSel;

    /**
     * Most recently loaded profile; null until the first successful load and replaced on every
     * later one.
     */
    private PatienterBean mBean;

    @Override
    protected PatienterInfoPresenter createPresenter() {
        return new PatienterInfoPresenter();
    }


    @Override
    public void init() {
        mParaUID = getIntent().getStringExtra("mParaUID");
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_patienter_info;
    }

    @Override
    public void showProgress(String hits) {
        showWaitingDialog(hits);
    }

    @Override
    public void hideProgress() {
        hideWaitingDialog();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // The profile is requested as soon as the screen starts, so init must already have stored
        // mParaUID or a null UID is sent.
        onRefresh();
    }

    @Override
    public void initListener() {
        viewlocalUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        currentUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PatienterInfoActivity.this, UserDetailActivity.class);
                // Request code 1 is shared with the picker below, so when this screen returns,
                // onActivityResult tells the two apart only by result code and reloads the profile
                // unless it gets 99.
                startActivityForResult(intent,1);
            }
        });

        cbSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's chosen entries are read back from SelManDataUtils, not from the
                // returned intent.
                Intent intent = IntentFactory.getSingleMansIntent(PatienterInfoActivity.this);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onRefreshFail(String errmsg) {
        // Shows the error text passed back by the presenter unchanged.
        WidgetUtils.showToast(PatienterInfoActivity.this,errmsg, WidgetUtils.ToastType.ERROR).show();
    }

    @Override
    public void onRefreshSuccess(PatienterBean data) {
        this.mBean = data;

        // With null data the views keep whatever they showed before.
        if(this.mBean != null){
            ((TextView) this.findViewById(R.id.patienter_settings_currentUserInfoView)).setText(""+this.mBean.getFullName());
            ((TextView) this.findViewById(R.id.patienter_settings_kchatIdView)).setText("微信号: "+this.mBean.getWeChat());
            ((TextView) this.findViewById(R.id.patienter_settings_kmobileView)).setText("手机号: "+this.mBean.getPhone1());
            ((TextView) this.findViewById(R.id.patienter_settings_kAccoutView)).setText("ID: "+this.mBean.getCodeId());

            // Without a head image the avatar view keeps its current image.
            if (this.mBean.getHeadImg() != null) {
                Glide.with(this).load(this.mBean.getHeadImg()).crossFade().into(viewlocalUserAvatar);
            }

            // Prefixing "" turns each value into text; a null value appears as the word null.
            tvpatienterzd.setText(""+this.mBean.getDisease());
            tvpatienterotherzd.setText(""+this.mBean.getOtherDisease());
            tvpatienterage.setText(this.mBean.getAge()+"岁");
            tvpatienterlf.setText(""+this.mBean.getMethod());
            // The raw status value is turned into display text by DataUtils.getStatus.
            tvpatienterstatus.setText(DataUtils.getStatus(this.mBean.getStatus()));
            tvpatientertag.setText(""+this.mBean.getLabel());

            // an unset archive date comes back as the epoch; show nothing then
            String dateTime = DateUtil.long2ymd(this.mBean.getArchives());
            // The check compares formatted text, so any archive time falling on that calendar day
            // is blanked, not only zero.
            if(dateTime.equals("1970-01-01")){
                dateTime = "";
            }
            tvpatienterjd.setText(dateTime);

        }

    }

    /**
     * Results arrive asynchronously through onRefreshSuccess or onRefreshFail; this only starts
     * the request.
     */
    public void onRefresh() {
        mPresenter.getPatienterInfo(mParaUID);
    }

    @Override
    public void onTransferSuccess(Integer data) {
        WidgetUtils.showToast(PatienterInfoActivity.this,"转诊成功", WidgetUtils.ToastType.OK).show();
    }

    @Override
    public void onTransferFail(String errmsg) {
        // The presenter's error text is dropped and a fixed message is shown instead.
        WidgetUtils.showToast(PatienterInfoActivity.this,"转诊失败", WidgetUtils.ToastType.ERROR).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1){
            if (resultCode == 99){
                // a doctor was picked: transfer the patient to them
                mPresenter.patienterTransfer(mParaUID,SelManDataUtils.getInstance().getSelMans().get(0).getId());
                // Runs after the id has been read, so the next pick starts with an empty
                // selection; with result 99 the selection list must hold at least one entry.
                SelManDataUtils.getInstance().resetNoSelectStatus();
            }else {
                // Any other result, including a cancelled pick or a return from
                // UserDetailActivity, reloads the profile.
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
