/*
 * Shows the user page and uses no presenter; all its behavior is in onViewClicked. Logout clears
 * the "isLogin" preference when it is set and shows a short notice. Tapping the picture area opens
 * UserDetailActivity.
 */
package com.albelio.assistant.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.activity.UserDetailActivity;
import com.albelio.assistant.ui.base.BaseFragment;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.util.PrefUtils;
import com.albelio.assistant.util.T;

public class PersonalFragment extends BaseFragment {

	@Bind(R.id.btnLogOut)
	Button btnLogOut;


	public static PersonalFragment newInstance() {
		return new PersonalFragment();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.frag_user;
	}


	@Override
	protected BasePresenter createPresenter() {
		// This screen has no presenter to create.
		return null;
	}

	@OnClick({R.id.btnLogOut, R.id.rlPic})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btnLogOut:
				boolean isLogin = PrefUtils.getBoolean(getContext(),"isLogin",false);
				// The notice appears only if the user was logged in; otherwise the tap changes
				// nothing.
				if (isLogin){
					PrefUtils.setBoolean(getContext(),"isLogin",false);
					T.showShort(getContext(),"已注销");
				}
				break;
			case R.id.rlPic:
				startActivity(new Intent(getActivity(), UserDetailActivity.class));
				break;
		}
	}



	@Override
	public void initViews(View view) {
	}
}
