/*
 * Presents a form for finding users either by random filters or by exact ID, and starts the
 * matching async query when the search button is pressed. initViews binds every widget, turns off
 * the activity's automatic data load and fills the hint text with the local user's friend limit.
 * initListeners then uses those bound fields, so it needs initViews to have run first. Two radio
 * listeners swap which panel is visible, and the search button reads whichever mode is checked.
 * queryData and refreshToView do nothing because the search runs through the
 * QueryRandomFriendsList and QueryFriendInfo tasks instead of the activity's own load.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.async.QueryFriendInfo;
import com.renvovan.rainbowchat.network.http.async.QueryRandomFriendsList;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.MessageFormat;

/**
 * 查询好友的进一步界面（随机查找还是精确查找）.
 *
 */
public class FindFriendFormActivity extends DataLoadableActivity
{
    /**
     * Panel holding the random-search filters; it is shown or hidden opposite strictSearchLL when
     * a search mode is chosen.
     */
    private ViewGroup randomSearchLL = null;
    private ViewGroup strictSearchLL = null;

    private RadioButton randomSearchRadio = null;
    private RadioButton strictSearchRadio = null;

    /**
     * These three radios encode the online filter sent to the random query: all becomes "-1",
     * online "1" and offline "0".
     */
    private RadioButton randomStatusALLRadio = null;
    private RadioButton randomOnlineRadio = null;
    private RadioButton randomOfflineRadio = null;

    /**
     * These three radios encode the gender filter in the same way: all becomes "-1", male "1" and
     * female "0".
     */
    private RadioButton randomSexALLRadio = null;
    private RadioButton randomMaleRadio = null;
    private RadioButton randomFemaleRadio = null;

    private EditText uidEditText = null;
    private Button searchBtn = null;

    @Override
    protected void initViews() {
        setContentView(R.layout.sns_find_friend_form_all);

        randomSearchLL = (ViewGroup)findViewById(R.id.sns_add_friend_form_random_search_LL);
        strictSearchLL = (ViewGroup)findViewById(R.id.sns_add_friend_form_strict_search_LL);

        randomSearchRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_radio);
        strictSearchRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_strict_search_radio);

        randomStatusALLRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_isonline_all_radio);
        randomOnlineRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_online_radio);
        randomOfflineRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_offline_radio);

        randomSexALLRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_gender_all_radio);
        randomMaleRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_male_radio);
        randomFemaleRadio = (RadioButton)findViewById(R.id.sns_add_friend_form_random_search_female_radio);

        uidEditText = (EditText) findViewById(R.id.sns_add_friend_form_strict_uidEdit);
        searchBtn = (Button)findViewById(R.id.sns_add_friend_form_search_btn);

        ((Button)findViewById(R.id.widget_title_left_backBtn)).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        FindFriendFormActivity.this.finish();
                    }
                });

        // Data loading is left off so nothing is queried until the user picks parameters and
        // presses search; the hint falls back to "1" when no local user info is available.
        setTitle(R.string.sns_find_firend_form_title);
		/** 这个界面"先不"用自动异步加载数据，先让TA手动选择查询参数 */
		setLoadDataOnCreate(false);
		
		/** 显示当前用户可查找的最大好友数及当前已有好友数 */
		RosterElementEntity currentUserInfo = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		((TextView)findViewById(R.id.sns_add_friend_form_random_hintView)).setText(
				MessageFormat.format($$(R.string.sns_find_firend_form_random_search_hint)
						, (currentUserInfo == null ? "1" : currentUserInfo.getMaxFriend()))
		);
		
		//** 调节状态栏的"沉浸"状态
		excuteStatesBar();
    }

    @Override
    protected void initListeners() {
    	randomSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				// Only the checked event acts, so when the other mode's radio is unchecked its
				// false callback leaves the panels alone.
				if(isChecked)
				{
					randomSearchLL.setVisibility(View.VISIBLE);
					strictSearchLL.setVisibility(View.GONE);
				}
			}
		});
    	
    	strictSearchRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				if(isChecked)
				{
					randomSearchLL.setVisibility(View.GONE);
					strictSearchLL.setVisibility(View.VISIBLE);
				}
			}
		});
    	
    	searchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The random branch takes priority; the exact branch runs only when the strict
				// radio is checked, and if neither is checked the press does nothing.
				if(randomSearchRadio.isChecked())
				{
					// Each argument falls through from all to the specific choice, so selecting
					// online and female sends ("1", "0"), and selecting all for both sends ("-1",
					// "-1").
					new QueryRandomFriendsList(FindFriendFormActivity.this).execute(
								randomStatusALLRadio.isChecked() ? "-1"
								        :(randomOnlineRadio.isChecked() ? "1" : "0"),
								randomSexALLRadio.isChecked() ? "-1"
								        : (randomMaleRadio.isChecked() ? "1" : "0")
							);
				}
				else if(strictSearchRadio.isChecked())
				{
					// String.valueOf turns the Editable into text, and trim keeps a
					// whitespace-only entry from passing the empty check below.
					String uid = String.valueOf(uidEditText.getText()).trim();
					if(CommonUtils.isStringEmpty(uid))
					{
						uidEditText.setError($$(R.string.sns_find_firend_form_check_text_empty));
						return;
					}
					// 用户ID支持数字或email
					else if(!uid.matches("^[0-9_]+$") && !ToolKits.isEmail(uid))
					{
						// The ID is accepted only if it is made of digits and underscores or is an
						// email. For example "10023" passes, while "abc" fails both tests and
						// shows this error.
						uidEditText.setError($$(R.string.sns_find_firend_form_check_mail_format));
						return;
					}
					
					/** 可以发起搜索了 */
					boolean useMail = ToolKits.isEmail(uid);
					// The flag decides which slot carries the ID and the other slot is sent as "".
					// An email-form ID gives (true, id, ""), while "10023" gives (false, "",
					// "10023").
					new QueryFriendInfo(FindFriendFormActivity.this).execute(Boolean.valueOf(useMail)
							, (useMail?uid:""), (useMail? "":uid));
				}
			}
		});
    }

    @Override
    protected DataFromServer queryData(String... p) {
        return null;
    }

    @Override
    protected void refreshToView(Object result) {
    }
}
