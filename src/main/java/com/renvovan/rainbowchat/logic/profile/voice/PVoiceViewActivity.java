/*
 * Lists a user's voice introductions and plays them; for the owner it also records, uploads and
 * deletes them. Data flows from queryData through parseProfileFiles into the adapter. Tapping an
 * item plays it from the voice cache directory, downloading it there first if needed. Recording
 * goes through a permission check, startRecord, a modal dialog and UploadAsync, which reloads the
 * list on success. The recorder field is shared by startRecord, stopRecord and onDestroy, and
 * voicePlayer is released on pause and before recording. As on the photo screen, finish reports
 * the item count only after a list has loaded.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.android.HttpFileDownloadHelper;
import com.eva.android.VoicePlayer;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 个人语音介绍列表：点击播放（先下载到本地语音缓存目录）；可管理时（自已的语音介绍）
 * 可录制并上传新的语音介绍、长按删除。返回时以"__current_count_"带回当前的语音介绍数。
 */
public class PVoiceViewActivity extends DataLoadableActivity
{
	/**
	 * This one code serves both for the permission request and for recognising its answer in
	 * onRequestPermissionsResult.
	 */
	private final static int REQUEST_CODE_FOR_RECORD_AUDIO = 1;
	/** 最短的录音时长（毫秒） */
	private final static long MIN_RECORD_TIME = 1000;

	/** 语音介绍所属用户的uid */
	private String pvoiceOfUid = null;
	/** 是否可管理（录制上传、删除） */
	private boolean canMgr = false;

	private ListView listView = null;
	private TextView emptyView = null;
	private PVoiceListAdapter listAdapter = null;
	/** 是否已从服务端加载过列表（加载过才能返回语音介绍数） */
	private boolean loaded = false;

	private VoicePlayer voicePlayer = null;
	/**
	 * It is non-null only while a recording is in progress, and stopRecord resets it to null.
	 */
	private MediaRecorder recorder = null;

	@Override
	protected void initDataFromIntent()
	{
		// Index 0 is the owner uid and index 1 the management flag, which is unboxed, so it must
		// be a non-null Boolean.
		ArrayList params = IntentFactory.parsePVoiceViewActivityIntent(getIntent());
		pvoiceOfUid = (String) params.get(0);
		canMgr = (Boolean) params.get(1);
	}

	@Override
	protected void initViews()
	{
		customeTitleBarResId = R.id.profile_pvoice_view_titleBar;
		setContentView(R.layout.profile_pvoice_view);
		setTitle(canMgr ? R.string.profile_pvoice_view_title_mine : R.string.profile_pvoice_view_title);

		listView = (ListView) findViewById(R.id.profile_pvoice_view_listView);
		emptyView = (TextView) findViewById(R.id.profile_pvoice_view_emptyView);
		listAdapter = new PVoiceListAdapter(this);
		listView.setAdapter(listAdapter);
		voicePlayer = new VoicePlayer(this);

		if(canMgr)
		{
			getCustomeTitleBar().getRightGeneralButton().setText(R.string.profile_pvoice_view_record);
			getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListeners()
	{
		getCustomeTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Before API 23 the permission is granted at install time, so recording starts
				// directly; otherwise it starts only after the grant arrives.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_FOR_RECORD_AUDIO);
				else
					startRecord();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ProfileHelper.ProfileFile pvoice = listAdapter.getItem(position);
				if(pvoice != null)
					play(pvoice.getFile_name());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				final ProfileHelper.ProfileFile pvoice = listAdapter.getItem(position);
				// Returning false for other users' lists leaves the long press unconsumed, so no
				// delete is offered.
				if(!canMgr || pvoice == null)
					return false;
				new AlertDialog.Builder(PVoiceViewActivity.this)
						.setTitle(R.string.general_prompt)
						.setMessage(R.string.profile_pvoice_view_delete_confirm)
						.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								new DeleteAsync(pvoice.getFile_name()).execute();
							}
						})
						.setNegativeButton(R.string.general_cancel, null).show();
				return true;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the first grant result is checked, since only RECORD_AUDIO is requested; a denial
		// does nothing.
		if(requestCode == REQUEST_CODE_FOR_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startRecord();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Releasing the player on pause keeps audio from going on after the screen leaves the
		// foreground.
		voicePlayer.release();
	}

	@Override
	protected void onDestroy()
	{
		// A recording still running when the screen is destroyed is stopped and its recorder
		// released.
		stopRecord();
		super.onDestroy();
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return HttpRestHelper.submitGetProfileFilesToServer(pvoiceOfUid, ProfileHelper.RES_TYPE_PVOICE);
	}

	@Override
	protected void refreshToView(Object data)
	{
		loaded = true;
		listAdapter.setListData(ProfileHelper.parseProfileFiles((String) data));
		listAdapter.notifyDataSetChanged();
		emptyView.setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void finish()
	{
		if(loaded)
			setResult(RESULT_OK, new Intent().putExtra("__current_count_", listAdapter.getCount()));
		super.finish();
	}

	/**
	 * 播放一条语音介绍（本地没有缓存时先下载）。
	 */
	private void play(String fileName)
	{
		// Cached files carry exactly the names in the list, so a recording uploaded from this
		// device plays without a download.
		File cached = new File(ProfileHelper.getPVoiceSavedDirHasSlash(this) + fileName);
		if(cached.exists())
			playFile(cached.getAbsolutePath());
		else
		{
			new HttpFileDownloadHelper.DownloadAsyncRoot(this, ProfileHelper.getPVoiceDownloadURL(pvoiceOfUid, fileName)
					, ProfileHelper.getPVoiceSavedDirHasSlash(this))
			{
				@Override
				protected void onPostExecute_onSucess(String localFile)
				{
					playFile(localFile);
				}

				@Override
				protected void onPostExecute_onException(Exception e)
				{
					WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.profile_pvoice_view_play_failed), WidgetUtils.ToastType.WARN);
				}
			}.execute();
		}
	}

	private void playFile(String path)
	{
		try
		{
			voicePlayer.play(path);
		}
		catch (Exception e)
		{
			WidgetUtils.showToast(this, $$(R.string.profile_pvoice_view_play_failed), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 开始录音，录音中显示对话框：“完成”时上传，“取消”时丢弃。
	 */
	private void startRecord()
	{
		RosterElementEntity localUser = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
		if(localUser == null)
			return;
		// Any playback is stopped before recording starts.
		voicePlayer.release();

		// Names follow <uid>_<millis>.amr. The same name is passed to the upload URL and used for
		// the cache file, so the cache lookup in play finds it.
		final String fileName = localUser.getUser_uid() + "_" + System.currentTimeMillis() + ".amr";
		final File file = new File(ProfileHelper.getPVoiceSavedDirHasSlash(this) + fileName);
		final long startTime = System.currentTimeMillis();
		try
		{
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		}
		catch (Exception e)
		{
			// On any setup failure the half-built recorder is released and the partly written file
			// removed.
			stopRecord();
			file.delete();
			WidgetUtils.showToast(this, $$(R.string.profile_pvoice_view_record_failed), WidgetUtils.ToastType.ERROR);
			return;
		}

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.profile_pvoice_view_record)
				.setMessage(R.string.profile_pvoice_view_recording)
				.setPositiveButton(R.string.profile_pvoice_view_record_done, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						stopRecord();
						// The time counts from the start of recording to the done tap, against
						// MIN_RECORD_TIME. For example, a tap after 800 ms deletes the file and
						// warns, while one after 1500 ms uploads it.
						if(System.currentTimeMillis() - startTime < MIN_RECORD_TIME)
						{
							file.delete();
							WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.profile_pvoice_view_record_too_short), WidgetUtils.ToastType.WARN);
						}
						else
							new UploadAsync(fileName, file).execute();
					}
				})
				.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						stopRecord();
						file.delete();
					}
				}).show();
		// The dialog is not cancelable, so the only ways out are done and cancel, and both stop
		// the recorder.
		dialog.setCancelable(false);
	}

	private void stopRecord()
	{
		if(recorder == null)
			return;
		try
		{
			// stop throws when no valid data was recorded; the exception is swallowed so release
			// still runs.
			recorder.stop();
		}
		catch (Exception e)
		{
			// 录音太短或未开始时stop会出错，录音文件按无效处理
		}
		recorder.release();
		// Clearing the field makes later calls, such as the one from onDestroy, return early.
		recorder = null;
	}

	/**
	 * 上传录好的语音介绍（本地文件即留作缓存）。
	 */
	private class UploadAsync extends DataLoadingAsyncTask<Object, Integer, Boolean>
	{
		private String fileName = null;
		private File file = null;

		public UploadAsync(String fileName, File file)
		{
			super(PVoiceViewActivity.this, $$(R.string.general_submitting));
			this.fileName = fileName;
			this.file = file;
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			// The upload goes out under pvoiceOfUid. Exactly "1" from the server counts as
			// success, and null from a failed request does not.
			return "1".equals(ProfileHelper.uploadFile(ProfileHelper.getPVoiceUploadURL(pvoiceOfUid, fileName), file));
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(Boolean.TRUE.equals(result))
				loadData();
			else
			{
				// A failed upload removes the local file so the cache holds only files the server
				// accepted.
				file.delete();
				WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.profile_preview_upload_failed), WidgetUtils.ToastType.ERROR);
			}
		}
	}

	/**
	 * 删除一条语音介绍。
	 */
	private class DeleteAsync extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		private String fileName = null;

		public DeleteAsync(String fileName)
		{
			super(PVoiceViewActivity.this, $$(R.string.general_submitting));
			this.fileName = fileName;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			return HttpRestHelper.submitDeleteProfileFileToServer(pvoiceOfUid, ProfileHelper.RES_TYPE_PVOICE, fileName);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if("1".equals(result))
			{
				// The cached copy is deleted along with the server file before the list is
				// reloaded.
				new File(ProfileHelper.getPVoiceSavedDirHasSlash(PVoiceViewActivity.this) + fileName).delete();
				loadData();
			}
			else
				WidgetUtils.showToast(PVoiceViewActivity.this, $$(R.string.general_faild), WidgetUtils.ToastType.ERROR);
		}
	}

	/**
	 * 语音介绍列表的Adapter（每项显示序号、上传时间和大小）。
	 */
	private class PVoiceListAdapter extends AListAdapter2<ProfileHelper.ProfileFile>
	{
		public PVoiceListAdapter(Activity context)
		{
			// simple_list_item_2 supplies text1 for the ordinal and text2 for the time and size.
			super(context, android.R.layout.simple_list_item_2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);
			// text1 shows the 1-based position. text2 shows the upload time in the default time
			// zone and the size in whole KB, at least 1: through integer division, 500 bytes shows
			// 1KB and 5000 bytes shows 4KB.
			ProfileHelper.ProfileFile pvoice = listData.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(
					MessageFormat.format($$(R.string.profile_pvoice_view_item), String.valueOf(position + 1)));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(pvoice.getUpload_time()))
					+ "  " + Math.max(1, pvoice.getFile_size() / 1024) + "KB");
			return convertView;
		}
	}
}
