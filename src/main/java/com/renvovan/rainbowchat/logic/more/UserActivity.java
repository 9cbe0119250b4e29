/*
 * Shows and edits the signed-in user's profile: nickname, sex, password, what's-up line, caption,
 * avatar, and the counts of profile photos and voices. initViews binds the views, takes the local
 * user from the IM client manager, fills the screen through refreshDatas, and starts a separate
 * request that fills the contact edit fields. initListeners gives each editable item its own
 * dialog, and each saved dialog starts a DataAsyncTask whose first parameter picks the server
 * call. On a "1" reply, the task's post-execute step writes the new value into localUser and calls
 * refreshDatas again, while the photo and voice screens report new counts through
 * onActivityResult.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.UserBean;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.ProfileAvatarChangeWrapper;
import com.renvovan.rainbowchat.logic.more.avatar.ShowUserAvatar;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;

/**
 * All profile edits reach the server through DataAsyncTask or the ApiService call in initViews,
 * because queryData returns null and refreshToView does nothing.
 */
public class UserActivity extends DataLoadableActivity
{
	private final static String TAG = "UserActivity";
	
	/**
	 * Action codes passed as the first element of a DataAsyncTask's parameters. doInBackground
	 * uses them to pick the server call, and onPostExecuteImpl uses them to pick the message and
	 * the localUser field to update.
	 */
	private static final int IS_CHANGE_BASE_INFO = 0;
	private static final int IS_CHANGE_PASSWORD = 1;
	private static final int IS_CHANGE_WHATSUP = 2;
	private static final int IS_CHANGE_OTHERCAPTION = 3;

	/**
	 * Request codes for the photo and voice screens. onActivityResult handles only these two
	 * itself and passes every other code to profilePhotoWrapper.
	 */
	public final static int REQUEST_CODE_FOR_UPLOAD_PHOTOS = 1;
	public final static int REQUEST_CODE_FOR_UPLOAD_PVOICES = 2;

	private TextView nameTextView;
	private TextView uidTextView;
	private TextView emailTextView;
	private TextView sexTextView;
	private Button changePswBtn;
	private TextView whatsupTextView;
	private TextView othercaptionTextView;

	private Button nickNameBtn;
	private Button sexBtn;
	private Button whatsupBtn;
	private Button othercaptionBtn;
	private Button profilePhotoBtn;
	private Button profileVoiceBtn;

	private TextView viewPhotosCount;
	private TextView viewPVoiceCount;

	private ImageView viewAvatar = null;
	/**
	 * Built in initViews and given every activity result that is not a photo or voice request.
	 */
	private ProfileAvatarChangeWrapper profilePhotoWrapper = null;
	
	/**
	 * Display code and the photo and voice buttons skip their work while this is null. After each
	 * successful save it is updated in place, so refreshDatas shows the new values.
	 */
	private RosterElementEntity localUser;

	/**
	 * These contact fields are filled only by the currentEmp request in initViews, not from
	 * localUser.
	 */
	MaterialEditText etEmail;
	MaterialEditText etMobile;
	MaterialEditText etTelephone;
	MaterialEditText etWechat;
	MaterialEditText etIntro;
	MaterialEditText etSkill;

	@Override
	protected void initViews() 
	{
		customeTitleBarResId = R.id.user_info_title_bar;
		setContentView(R.layout.user_info);

		this.nameTextView  = (TextView)findViewById(R.id.user_info_name_text);
		this.uidTextView = (TextView)findViewById(R.id.user_info_uid_text);		
		this.emailTextView = (TextView)findViewById(R.id.user_info_email_text);
		this.sexTextView = (TextView)findViewById(R.id.user_info_sex_text);
		this.changePswBtn = (Button)findViewById(R.id.user_info_update_psw_btn);
		this.whatsupTextView = (TextView)findViewById(R.id.user_info_update_whatsup_text);
		this.othercaptionTextView = (TextView)findViewById(R.id.user_info_update_othercaption_text);
		this.viewPhotosCount = (TextView)findViewById(R.id.user_info_photos_count);
		this.viewPVoiceCount = (TextView)findViewById(R.id.user_info_voices_count);
		this.viewAvatar = (ImageView)findViewById(R.id.main_more_settings_avatarView);

		this.nickNameBtn = (Button)findViewById(R.id.user_info_nick_nameBtn);	
		this.sexBtn = (Button)findViewById(R.id.user_info_sexBtn);
		this.whatsupBtn = (Button)findViewById(R.id.user_info_what_s_up_btn);
		this.othercaptionBtn = (Button)findViewById(R.id.user_info_other_captionBtn);
		this.profilePhotoBtn = (Button)findViewById(R.id.user_info_photosBtn);
		this.profileVoiceBtn = (Button)findViewById(R.id.user_info_profilevoicesBtn);

		etMobile = findViewById(R.id.etMobile);
		etTelephone = findViewById(R.id.etTelephone);
		etWechat = findViewById(R.id.etWechat);
		etEmail = findViewById(R.id.etEmail);
		etSkill = findViewById(R.id.etSkill);
		etIntro = findViewById(R.id.etIntro);

		this.setTitle(R.string.user_info_title); 		
		
		// queryData returns null, so loading on create is switched off and refreshDatas fills the
		// screen instead.
		this.setLoadDataOnCreate(false);
				
		// This must be read before refreshDatas and loadAvatar, because both do nothing while it
		// is null.
		this.localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
				
		this.refreshDatas();

		// It is created here, before any activity result can arrive, because onActivityResult
		// forwards non-photo and non-voice results to it.
		profilePhotoWrapper = new ProfileAvatarChangeWrapper(this, this.findViewById(R.id.user_info_MainLL));
		loadAvatar();

		// On success, each contact edit field gets the matching UserBean value, and a failure
		// shows its message as an error toast. The subscribe and complete hooks need no work.
		ApiService.currentEmp()
				.compose(RxSchedulersHelper.io_main())
				.compose(RxResultHelper.handleResult())
				.subscribe(new RxObserver<UserBean>() {
					@Override
					public void _onNext(UserBean message) {
						etEmail.setText(message.getEmail());
						etMobile.setText(message.getPhone1());
						etTelephone.setText(message.getTel());
						etWechat.setText(message.getWechat());
						etIntro.setText(message.getMyProfile());
						etSkill.setText(message.getGoodField());
					}

					@Override
					public void _onError(String message) {
						WidgetUtils.showToast(UserActivity.this, message, WidgetUtils.ToastType.ERROR).show();
					}

					@Override
					public void _onSubscribe(Disposable d) {

					}

					@Override
					public void _onComplete() {

					}
				});

		excuteStatesBar();
	}

	@Override
	protected void initListeners() 
	{
		this.nickNameBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    final View dialogView = getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (LinearLayout)findViewById(R.id.user_info_update_user_nickname_LL));
  				final EditText nicknameView = (EditText)dialogView.findViewById(R.id.user_info_update_user_nicknameView);
  				nicknameView.setText((localUser == null) ? "" : localUser.getNickname());

  				new AlertDialog.Builder(UserActivity.this)
		    	 .setTitle($$(R.string.user_info_update_nick_name_title))
		    	 .setView(dialogView)
		    	 .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() 
		    	 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The base-info call takes nickname and sex together, so the current sex
						// is resent unchanged with the new name. The parameter order must match
						// doInBackground: action, name, sex, uid.
						if(!CommonUtils.isStringEmpty(nicknameView.getText().toString(), true))
						{
		    					// Nothing is sent when the trimmed input equals the current
		    					// nickname. Blank input is rejected above with a toast.
		    					if(!localUser.getNickname().equals(nicknameView.getText().toString().trim()))
		    					new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, nicknameView.getText().toString().trim(),
									localUser.getUser_sex(), localUser.getUser_uid());
						}
	    				else
	    					Toast.makeText(UserActivity.this, R.string.user_info_update_nick_name_validate, Toast.LENGTH_LONG).show();
					}
		    	 })
		    	 .setNegativeButton($$(R.string.general_cancel), null)
		    	 .show();
			}
		});

		this.whatsupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    final View dialogView = getLayoutInflater().inflate(R.layout.user_info_update_whatsup, (LinearLayout)findViewById(R.id.user_info_update_what_s_up_LL));
  				final EditText whatsupView = (EditText)dialogView.findViewById(R.id.user_info_update_whatsupView);
  				whatsupView.setText((localUser == null) ? "" : localUser.getWhatsUp());

  				new AlertDialog.Builder(UserActivity.this)
		    	 .setTitle($$(R.string.user_info_what_s_up))
		    	 .setView(dialogView)
		    	 .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() 
		    	 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{							
    					// Nothing is sent when the trimmed input equals the stored value. A stored
    					// null differs from any input, so a first what's-up is sent too.
    					if(!whatsupView.getText().toString().trim().equals(localUser.getWhatsUp()))
    					{
    	    					// The parameters are action, text and uid, matching the
    	    					// IS_CHANGE_WHATSUP branch of doInBackground, which passes text
    	    					// and uid to the server call.
    	    					new DataAsyncTask().execute(IS_CHANGE_WHATSUP, whatsupView.getText().toString(), localUser.getUser_uid());
    	    				}
					}
		    	 })
		    	 .setNegativeButton($$(R.string.general_cancel), null)
		    	 .show();
			}
		});

		this.othercaptionBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    final View dialogView = getLayoutInflater().inflate(R.layout.user_info_update_othercaption, (LinearLayout)findViewById(R.id.user_info_update_othercaption_LL));
  				final EditText othercaptionView = (EditText)dialogView.findViewById(R.id.user_info_update_othercaptionView);
  				othercaptionView.setText((localUser == null) ? "" : localUser.getUserDesc());

  				new AlertDialog.Builder(UserActivity.this)
		    	 .setTitle($$(R.string.user_info_other_caption))
		    	 .setView(dialogView)
		    	 .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() 
		    	 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{							
    					// The same rule applies as for what's-up: nothing is sent when the trimmed
    					// input equals the stored caption.
    					if(!othercaptionView.getText().toString().trim().equals(localUser.getUserDesc()))
    					{
    	    					// The parameters are action, text and uid, in the order the
    	    					// IS_CHANGE_OTHERCAPTION branch of doInBackground reads them.
    	    					new DataAsyncTask().execute(IS_CHANGE_OTHERCAPTION, othercaptionView.getText().toString(), localUser.getUser_uid());
    	    				}
					}
		    	 })
		    	 .setNegativeButton($$(R.string.general_cancel), null)
		    	 .show();
			}
		});

		this.sexBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    final View dialogView = getLayoutInflater().inflate(R.layout.user_info_update_gender, (RadioGroup)findViewById(R.id.user_info_update_gender_radio_group));

				final RadioButton maleBtn = (RadioButton)dialogView.findViewById(R.id.user_info_update_gender_male);
  				final RadioButton femaleBtn = (RadioButton)dialogView.findViewById(R.id.user_info_update_gender_female);

  				// The current sex is preselected, and female is preselected when there is no local
  				// user.
  				if(localUser != null)
  				{
  					if(localUser.isMan())
  						maleBtn.setChecked(true);
	  				else
	  					femaleBtn.setChecked(true);
  				}
  				else
  				{
  					femaleBtn.setChecked(true);
  				}

  				new AlertDialog.Builder(UserActivity.this)
		    	 .setTitle($$(R.string.user_info_update_gender_title))
		    	 .setView(dialogView)
		    	 .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() 
		    	 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{							
    					// Sex is sent as "1" for male and "0" for female, together with the
    					// current nickname, so this save changes only the sex.
    					if(!localUser.isMan() || !maleBtn.isChecked())
    						new DataAsyncTask().execute(IS_CHANGE_BASE_INFO, localUser.getNickname(),
							((maleBtn.isChecked())?"1":"0"), localUser.getUser_uid());
					}
		    	 })
		    	 .setNegativeButton($$(R.string.general_cancel), null)
		    	 .show();
			}
		});

		this.changePswBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    final View dialogView = getLayoutInflater().inflate(R.layout.user_info_update_user_psw, (LinearLayout)findViewById(R.id.user_info_update_user_psw_LL));

  				final EditText oldPswView = (EditText)dialogView.findViewById(R.id.user_info_update_user_psw_old_psw);
				final EditText newPswView = (EditText)dialogView.findViewById(R.id.user_info_update_user_psw_new_psw);
  				final EditText reNewPswView = (EditText)dialogView.findViewById(R.id.user_info_update_user_psw_repeat_new_psw);

  				oldPswView.setText("");
  				newPswView.setText("");
  				reNewPswView.setText("");

	    		AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this)
		    	 .setTitle($$(R.string.user_info_update_psw_title))
		    	 .setView(dialogView)
		    	 .setPositiveButton($$(R.string.general_save), new DialogInterface.OnClickListener() 
		    	 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// On invalid input, checkPasswordValide has already set field errors, and
						// mShowing is forced false so the dialog stays open for correction. On
						// valid input it is set back to true so the dialog can close.
						if(checkPasswordValide(oldPswView, newPswView, reNewPswView))
						{
    						String newPswString = String.valueOf(newPswView.getText());
    						String oldPswString = String.valueOf(oldPswView.getText());

    						// The parameter order is action, old password, new password, uid,
    						// matching the IS_CHANGE_PASSWORD branch of doInBackground.
    						new DataAsyncTask().execute(IS_CHANGE_PASSWORD, oldPswString, newPswString, localUser.getUser_uid());

    						allowCloseDialog(dialog, true);
						}
						else
						{
							allowCloseDialog(dialog, false);
						}
					}
		    	 })
		    	 .setNegativeButton($$(R.string.general_cancel), new DialogInterface.OnClickListener()
		    	 {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// This resets mShowing to true in case an earlier invalid save set it
						// false, so Cancel can still close the dialog.
						allowCloseDialog(dialog, true);
					}
		    	 });
	    		
	    		builder.show();
			}
		});

		this.profilePhotoBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The photo screen's updated count comes back to onActivityResult under
				// REQUEST_CODE_FOR_UPLOAD_PHOTOS.
				if(localUser != null)
					startActivityForResult(IntentFactory.createPhotosViewActivityIntent(UserActivity.this, localUser.getUser_uid(), true), REQUEST_CODE_FOR_UPLOAD_PHOTOS);
			}
		});

		this.profileVoiceBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The voice screen's updated count comes back to onActivityResult under
				// REQUEST_CODE_FOR_UPLOAD_PVOICES.
				if(localUser != null)
					startActivityForResult(IntentFactory.createPVoiceViewActivityIntent(UserActivity.this, localUser.getUser_uid(), true), REQUEST_CODE_FOR_UPLOAD_PVOICES);
			}
		});

		super.initListeners();
	}

	/**
	 * Copies localUser onto the text views and does nothing when it is null. It is also called
	 * after each successful save so that the new value is shown.
	 */
	private void refreshDatas()
	{
		Log.e(TAG, "----> u="+localUser);
		if(localUser != null)
		{
			Log.e(TAG, "----> u is not null");
			
			this.nameTextView.setText(localUser.getNickname());
			this.uidTextView.setText(localUser.getUser_uid());			
			this.emailTextView.setText(localUser.getUser_mail());
			this.sexTextView.setText(((localUser.isMan())?$$(R.string.user_info_sex_male):$$(R.string.user_info_sex_female)));

			// The true argument treats blank text as empty, so a what's-up or caption made only of
			// spaces shows the hint text instead.
			if (!CommonUtils.isStringEmpty(localUser.getWhatsUp(), true))
				this.whatsupTextView.setText(localUser.getWhatsUp());
			else
				this.whatsupTextView.setText($$(R.string.user_info_what_s_up_enter_hint));

			if (!CommonUtils.isStringEmpty(localUser.getUserDesc(), true))
				this.othercaptionTextView.setText(localUser.getUserDesc());
			else
				this.othercaptionTextView.setText($$(R.string.user_info_other_caption_hint));
			
			Log.e(TAG, "----> u.getUserAvatarFileName="+localUser.getUserAvatarFileName()+", isNull?"+(localUser.getUserAvatarFileName()==null));
			// A sex-based default drawable is set only when the avatar file name is empty. A named
			// avatar is left to loadAvatar.
			if(CommonUtils.isStringEmpty(localUser.getUserAvatarFileName()))
			{
				Log.e(TAG, "----> u.isMan?"+localUser.isMan());
				if(localUser.isMan())
					viewAvatar.setImageResource(R.drawable.head_man_online);
				else
					viewAvatar.setImageResource(R.drawable.head_woman_online);
			}

			// This is called only inside the null check, which loadPhotosAndVoicesCount relies on
			// because it reads the uid without checking. Every refresh, including the one after a
			// save, queries both counts again.
			loadPhotosAndVoicesCount();
		}
	}

	/**
	 * 异步加载头像。
	 */
	private void loadAvatar()
	{
		// Shows the cached avatar for the local uid at 120 by 120. The local view is looked up by
		// the same id as the viewAvatar field.
		if(localUser != null)
		{
			ImageView viewAvatar = (ImageView)findViewById(R.id.main_more_settings_avatarView);
			ShowUserAvatar showUserAvatar = new ShowUserAvatar(this
					, localUser.getUser_uid()
					, viewAvatar, false, 120, 120);
			showUserAvatar.showCahedAvatar();
		}
	}

	/**
	 * 查询照片及亲音个数，并显示之。
	 */
	private void loadPhotosAndVoicesCount()
	{
		// 异步查询并显示出总的照片数
		new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(UserActivity.this, localUser.getUser_uid())
		{
			@Override
			protected void onPostExecute_findPhotoCount(int totalCount)
			{
				// A count of zero leaves the text as the layout set it rather than writing "0".
				// The same rule applies to the voice count below.
				if(totalCount > 0)
					viewPhotosCount.setText(String.valueOf(totalCount));
			}

			@Override
			protected void onPostExecute_findPVoiceCount(int totalCount)
			{
				if(totalCount > 0)
					viewPVoiceCount.setText(String.valueOf(totalCount));
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results from the photo and voice screens are handled here only when they are RESULT_OK,
		// and every other request code belongs to the avatar wrapper.
		if(requestCode == REQUEST_CODE_FOR_UPLOAD_PHOTOS || requestCode == REQUEST_CODE_FOR_UPLOAD_PVOICES)
		{
			if(resultCode == RESULT_OK)
			{
				Bundle dataBundle = data.getExtras();
				if(dataBundle != null)
				{
					// Bundle.getInt returns 0 when the key is missing, so a result without a count
					// shows "0".
					int currentCount = dataBundle.getInt("__current_count_");
					if(requestCode == REQUEST_CODE_FOR_UPLOAD_PHOTOS)
						viewPhotosCount.setText(String.valueOf(currentCount));
					else if(requestCode == REQUEST_CODE_FOR_UPLOAD_PVOICES)
						viewPVoiceCount.setText(String.valueOf(currentCount));
				}
			}
		}
		else
			profilePhotoWrapper.onParantActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() 
	{
		// Every way out of this screen reports RESULT_OK to the caller, whether or not anything
		// was saved.
		this.setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}
	
	/**
	 * Each instance is executed once for a single save. While it runs, the base task is given the
	 * submitting text to show.
	 */
	protected class DataAsyncTask extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private int sysActionConst = 0;
		private Object[] params = null;
		public DataAsyncTask()
		{
			super(UserActivity.this, UserActivity.this.$$(R.string.general_submitting));
		}
		
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// The parameters and action are kept in fields because onPostExecuteImpl runs after
			// this and needs them to choose the message and the values to store. An action outside
			// the four codes returns null.
			this.params = params;
			this.sysActionConst = (Integer)params[0];
			
			if(sysActionConst == IS_CHANGE_PASSWORD)
			{
				return HttpRestHelper.submitUserPasswordModifiyToServer((String)params[1], (String)params[2], (String)params[3]);			
			}
			else if(sysActionConst == IS_CHANGE_BASE_INFO)
			{
				return HttpRestHelper.submitUserBaseInfoModifiyToServer((String)params[1], (String)params[2], (String)params[3]);			
			}
			else if (sysActionConst == IS_CHANGE_WHATSUP)
				return HttpRestHelper.submitUserWhatsUpModifiyToServer((String)params[1], (String)params[2]);
			else if (sysActionConst == IS_CHANGE_OTHERCAPTION)
				return HttpRestHelper.submitUserOtherCaptionModifiyToServer((String)params[1], (String)params[2]);
			else if(sysActionConst == IS_CHANGE_BASE_INFO)
			{
				DataFromServer dfs = new DataFromServer();
				dfs.setSuccess(false);
				return dfs;
			}
			return null;
		}
		
		@Override
		protected void onPostExecuteImpl(Object returnValue)
		{
			// Only "1" counts as success, and any other reply gives the general error. The
			// exceptions are a password reply of "2", which means the old password was wrong, and
			// a failed base-info save, which gets its own failure text.
			String result = (String)returnValue;
			int msgId;
			
			// already processed and successed?
			if("1".equals(result))
			{
				msgId = R.string.user_info_update_success;
			}
			else
			{
				msgId = R.string.general_error;
			}
			
			if(sysActionConst == IS_CHANGE_PASSWORD)
			{
				if("2".equals(result))
					msgId = R.string.user_info_update_user_psw_old_psw_false;				
			}
			else if(sysActionConst == IS_CHANGE_BASE_INFO)
			{					
				// For example, parameters (IS_CHANGE_BASE_INFO, "newName", "0", uid) with reply
				// "1" store nickname "newName" and sex "0", then redraw through refreshDatas.
				if("1".equals(result))
				{
					localUser.setNickname((String)params[1]);
					localUser.setUser_sex((String)params[2]);

					refreshDatas();
				}
				else
					msgId = R.string.user_info_update_failure;
			}
			else if(sysActionConst == IS_CHANGE_WHATSUP)
			{
				// On a non-"1" reply the stored what's-up is left unchanged and only the general
				// error toast is shown, and the caption branch below follows the same rule.
				if("1".equals(result))
				{
					localUser.setWhatsUp((String)params[1]);

					refreshDatas();
				}
			}
			else if(sysActionConst == IS_CHANGE_OTHERCAPTION)
			{
				if("1".equals(result))
				{
					localUser.setUserDesc((String)params[1]);

					refreshDatas();
				}
			}
			
			// Exactly one toast is shown per task, with whichever message id the branches above
			// chose.
			Toast.makeText(UserActivity.this, msgId, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 通过反射允许Dialog关闭（达到用户在中途出错后让Dialog继续显示以便用户修改的效果）.
	 * @param dialog dialog实例
	 * @param allowClose boolean标记
	 */
	private void allowCloseDialog(DialogInterface dialog, boolean allowClose)
	{
        // The field is looked up on the dialog's direct superclass, so this works only while that
        // class declares mShowing. Any reflection failure is logged as a warning and nothing else
        // changes.
        try
		{
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// set mShowing value, 'false' keeps the dialog from dismissing
			field.set(dialog, allowClose);
		}
		catch (Exception e)
		{
			Log.w(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one field gets an
	 * error, except on a mismatch, which marks both new-password fields. The order is: empty old,
	 * empty new, empty repeat, mismatch, too short, same as old.
	 */
	private boolean checkPasswordValide(TextView oldPswView
			, TextView newPswView, TextView reNewPswView)
	{
		String oldPswString = String.valueOf(oldPswView.getText());
		String newPswString = String.valueOf(newPswView.getText());
		String reNewPswString = String.valueOf(reNewPswView.getText());
		
		if(CommonUtils.isStringEmpty(oldPswString))
		{
			oldPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint1));
			return false;
		}
		else if(CommonUtils.isStringEmpty(newPswString))
		{
			newPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint2));
			return false;
		}
		else if(CommonUtils.isStringEmpty(reNewPswString))
		{
			reNewPswView.setError($$(R.string.user_info_update_user_psw_invalid_hint3));
			return false;
		}
		else if(!newPswString.equals(reNewPswString))
		{
			newPswView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
			reNewPswView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
			return false;
		}
		else if(newPswString.length() < 6)
		{
			newPswView.setError($$(R.string.user_info_update_user_psw_length));
			return false;
		}
		else if(oldPswString.equals(newPswString))
		{
			newPswView.setError($$(R.string.user_info_update_user_psw_old_equal_new));
			return false;
		}
		
		return true;
	}

	/**
	 * Left empty because the base class's load path carries no data here: queryData returns null,
	 * and loading on create is off.
	 */
	@Override
	protected void refreshToView(Object compositeSucess)
	{
	}
}
