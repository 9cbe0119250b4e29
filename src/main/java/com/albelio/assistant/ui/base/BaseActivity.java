/*
 * Base for screens that pair an activity with a presenter. onCreate runs a fixed sequence of
 * hooks, so subclasses only supply a layout id, a presenter and optional init steps. The order is:
 * init, presenter creation and attach, the title window feature, setContentView, ButterKnife
 * binding, then title bar lookup, views, data and listeners. A subclass opts into CustomeTitleBar
 * by setting customeTitleBarResId before onCreate runs, e.g. in a field initializer.
 * showWaitingDialog keeps a single waiting dialog, and the presenter is detached on destroy.
 */
package com.albelio.assistant.ui.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eva.android.AppManager;
import com.eva.android.widget.AProgressDialog;
import com.eva.android.widget.CustomeTitleBar;
import com.albelio.assistant.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity<V, T extends BasePresenter<V>> extends AppCompatActivity {

	/**
	 * CustomeTitleBar在子类中的id,若子类想初始化使用CustomeTitleBar，需初始化
	 */
	protected int customeTitleBarResId = -1;
	/**
	 * Dialog from the last showWaitingDialog call. It is null when none is showing or when
	 * creation failed.
	 */
	private Dialog mDialogWaiting;
	protected T mPresenter;
	/** 当前界面CustomeTitleBar コントロール */
	private CustomeTitleBar customeTitleBar = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the app-wide AppManager.
		AppManager.getAppManager().addActivity(this);
		init();//初始化界面加载之前的数据
		mPresenter = createPresenter();
		if (mPresenter != null) {
			// The cast is unchecked, so the subclass must itself implement V for the presenter to
			// use it as its view.
			mPresenter.attachView((V) this);
		}
		// requestWindowFeature must come before setContentView; Android throws if it is called
		// after the content is set.
		unVisibleSystemTitleBar();
		setContentView(provideContentViewId());
		// Binding needs the content view, so it comes after setContentView.
		ButterKnife.bind(this);

		// findViewById for the title bar only works once the layout is set, hence this runs after
		// setContentView.
		initCustomeTitleBar();
		initViews();
		initData();
		initListener();
	}

	/** 使当前界面不显示默认MenuBar */
	protected void unVisibleSystemTitleBar() {
		if (this.customeTitleBarResId != -1) { //使用自定义TitleBar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/** 初始化当前界面CustomeTitleBar */
	protected void initCustomeTitleBar() {
		if (this.customeTitleBarResId != -1) { //使用自定义TitleBar
			this.customeTitleBar = (CustomeTitleBar) findViewById(this.customeTitleBarResId);
		}
	}

	/** 获取当前界面CustomeTitleBar
	 * 必须define customeTitleBarResId([示例]==>	protected int customeTitleBarResId = R.id.eva_ui_custometitlebar_smd;) */
	public CustomeTitleBar getCustomeTitleBar() {
		return this.customeTitleBar;
	}

	/** 是否使用CustomeTitleBar */
	public boolean isUsedCustomeTitleBat() {
		return this.customeTitleBarResId != -1;
	}

	/** 设置当前界面MenuBar Title */
	@Override
	public void setTitle(CharSequence title) {
		// With no custom bar, only the system title changes.
		if (this.customeTitleBar != null) {
			this.customeTitleBar.getTitleView().setText(title);
		}
		super.setTitle(title);
	}

	/** 设置当前界面MenuBar Title */
	@Override
	public void setTitle(int titleId) {
		if (this.customeTitleBar != null) {
			this.customeTitleBar.getTitleView().setText(getText(titleId));
		}
		super.setTitle(titleId);
	}

	/**
	 * On KitKat and later, makes the status bar translucent and tints it with R.color.main. It
	 * then sets fitsSystemWindows on the first content child so the layout is not drawn under the
	 * bar. Call it after setContentView; otherwise there is no child and only the tint applies.
	 */
	public void excuteStatesBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏，设置状态栏颜色
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.main);//通知栏所需颜色

		ViewGroup mContentView = (ViewGroup) getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		View mChildView = mContentView.getChildAt(0);
		if (mChildView != null) {

			mChildView.setFitsSystemWindows(true);
		}
	}

	protected abstract int provideContentViewId();

	protected abstract T createPresenter();

	public void init() {

	}

	public void initData() {
	}

	public void initViews() {
	}

	public void initListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any waiting dialog while the window still exists.
		hideWaitingDialog();
		// Detaching lets the presenter drop its reference to this finished activity.
		if (mPresenter != null) mPresenter.detachView();
	}

	public Dialog showWaitingDialog(String text){
		hideWaitingDialog();
		View view = View.inflate(this, R.layout.dialog_waiting, null);
		if (!TextUtils.isEmpty(text)) {
			TextView tv = (TextView) view.findViewById(R.id.tvTip);
			tv.setText(text);
		}
		// The returned dialog is null if construction or show threw, so callers must handle null.
		mDialogWaiting = createProgressDialog(text);
		return mDialogWaiting;
	}

	protected Dialog createProgressDialog(String text) {
		Dialog dialog =null;
		try {
			dialog = new AProgressDialog(this,text);
			dialog.show();
		} catch (Exception e) {
			// A failure to create or show the dialog is logged and not rethrown.
			Log.w("ProgressDialog", e.getMessage(), e);
			dialog = null;
		}
		return dialog;
	}

	public void hideWaitingDialog() {
		if (mDialogWaiting != null) {
			mDialogWaiting.dismiss();
			mDialogWaiting = null;
		}
	}


}
