/*
 * Shows one file message's icon, name and size, with a single action button that either opens the
 * local file or downloads it. Parameters arrive from the intent as a positional list, and the
 * local file is always the directory plus the name. Downloads run through the application-wide
 * download manager, which outlives this screen. The screen attaches an observer to receive
 * progress and results, and detaches it in onDestroy. refreshUI sets the button state from whether
 * the file exists and whether downloading is allowed, and every download outcome ends by calling
 * it again.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendfile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.WidgetUtils;
import com.eva.epc.common.file.FileHelper;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 文件消息的查看界面：显示文件名和大小；文件在本地时可打开（交给系统中能打开它的应用），
 * 收到的文件本地还没有时可下载（由全局的大文件下载管理器下载，显示进度）。
 */
public class BigFileViewerActivity extends ActivityRoot
{
	private final static String TAG = BigFileViewerActivity.class.getSimpleName();

	private String fileName = null;
	private String fileDir = null;
	private String fileMd5 = null;
	private long fileLength = 0;
	/** 是否可下载（收到的文件） */
	private boolean canDownload = false;

	private ProgressBar progressBar = null;
	private TextView viewStatus = null;
	private Button btnAction = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.chatting_bigfile_viewer_titleBar;
		setContentView(R.layout.chatting_bigfile_viewer);
		setTitle(R.string.bigfile_viewer_title);

		// The list is read by position: 0 name, 1 directory, 2 MD5, 3 length, 4 download flag. The
		// casts on entries 3 and 4 unbox, so a missing or differently typed entry throws here.
		ArrayList params = IntentFactory.parseBigFileViewerIntent(getIntent());
		fileName = (String) params.get(0);
		fileDir = (String) params.get(1);
		fileMd5 = (String) params.get(2);
		fileLength = (Long) params.get(3);
		canDownload = (Boolean) params.get(4);

		((ImageView) findViewById(R.id.chatting_bigfile_viewer_iconView)).setImageResource(SendFileHelper.getFileIconDrawableId(fileName));
		((TextView) findViewById(R.id.chatting_bigfile_viewer_nameView)).setText(fileName);
		((TextView) findViewById(R.id.chatting_bigfile_viewer_sizeView)).setText(Formatter.formatFileSize(this, fileLength));
		progressBar = (ProgressBar) findViewById(R.id.chatting_bigfile_viewer_progressBar);
		viewStatus = (TextView) findViewById(R.id.chatting_bigfile_viewer_statusView);
		btnAction = (Button) findViewById(R.id.chatting_bigfile_viewer_actionBtn);
		btnAction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Existence is checked again at click time instead of trusting the label. A file
				// that appeared or vanished since the screen was drawn still gets the right
				// action.
				if(getLocalFile().exists())
					openFile();
				else
					startDownload();
			}
		});

		// The observer is reattached only when the manager's current file has this MD5 and is
		// still downloading, so this screen never shows another file's progress. The bar starts at
		// 0 until the next update arrives.
		BigFileDownloadManager dm = MyApplication.getInstance(this).getBigFileDownloadManager();
		// 该文件正在下载中（之前打开本界面时开始的）：继续显示其进度
		if(canDownload && dm.isCurrentFile(fileMd5) && dm.isDownloading())
		{
			dm.setDownloadObserver(createDownloadObserver());
			showDownloading(0);
		}
		else
			refreshUI();
	}

	@Override
	protected void onDestroy()
	{
		// 下载在后台继续，只是不再刷新本界面
		MyApplication.getInstance(this).getBigFileDownloadManager().setDownloadObserver(null);
		super.onDestroy();
	}

	private File getLocalFile()
	{
		return new File(fileDir, fileName);
	}

	/** 按文件是否在本地刷新状态和按钮 */
	private void refreshUI()
	{
		progressBar.setVisibility(View.GONE);
		btnAction.setEnabled(true);
		if(getLocalFile().exists())
		{
			viewStatus.setText("");
			btnAction.setVisibility(View.VISIBLE);
			btnAction.setText(R.string.bigfile_viewer_open);
		}
		else if(canDownload)
		{
			viewStatus.setText("");
			btnAction.setVisibility(View.VISIBLE);
			btnAction.setText(R.string.bigfile_viewer_download);
		}
		else
		{
			// The file is neither local nor downloadable, as with a sent file whose local copy is
			// gone. The button is hidden and only the not-exist message remains.
			viewStatus.setText(R.string.bigfile_viewer_not_exist);
			btnAction.setVisibility(View.GONE);
		}
	}

	private void showDownloading(int progress)
	{
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
		// The progress value fills argument 0 of the resource pattern. For example, 42 replaces
		// {0} with "42".
		viewStatus.setText(MessageFormat.format($$(R.string.bigfile_viewer_downloading), String.valueOf(progress)));
		// Disabling the button while downloading stops a second click from starting another task.
		// refreshUI enables it again.
		btnAction.setEnabled(false);
	}

	private void startDownload()
	{
		// The target directory is created before the manager writes into it. The result of mkdirs
		// is ignored, so a directory that already exists is fine.
		new File(fileDir).mkdirs();
		BigFileDownloadManager dm = MyApplication.getInstance(this).getBigFileDownloadManager();
		dm.setDownloadObserver(createDownloadObserver());
		// The observer is set before startTask so that the pre-execute callback already reaches
		// this screen. The task is keyed by the file's MD5.
		dm.startTask(fileMd5, 0, fileDir, fileName, fileLength);
	}

	private BigFileDownloadManager.BigFileDownloadObserver createDownloadObserver()
	{
		return new BigFileDownloadManager.BigFileDownloadObserver()
		{
			@Override
			protected void onPreExecute(String fileMD5Identify)
			{
				showDownloading(0);
			}

			@Override
			protected void onProgressUpdate(String fileMD5Identify, Integer... values)
			{
				showDownloading(values[0]);
			}

			@Override
			protected void onPostExecute_onException(String fileMD5Identify, Exception e)
			{
				// refreshUI clears the status text, so the failure message must be set after it.
				refreshUI();
				viewStatus.setText(R.string.bigfile_viewer_download_failed);
			}

			@Override
			protected void onPostExecute_onSucess(String fileMD5Identify, String savedFileAbsPath)
			{
				refreshUI();
			}

			// A pause leaves the last shown progress and the disabled button as they are.
			@Override
			protected void onPause(String fileMD5Identify)
			{
			}

			@Override
			protected void onCancel(String fileMD5Identify)
			{
				refreshUI();
			}
		};
	}

	/** 交给系统中能打开该类型文件的应用打开 */
	private void openFile()
	{
		try
		{
			// FileProvider turns the path into a content URI. An IllegalArgumentException from it,
			// for a path outside the provider's configured roots, is caught below together with
			// the case of no app handling the type.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".evafileprovider", getLocalFile());
			String ext = FileHelper.getFileExName(fileName);
			String mimeType = (ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
			// Read permission on the URI is granted to the receiving app, which could not
			// otherwise read this app's file.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}
		catch (ActivityNotFoundException | IllegalArgumentException e)
		{
			Log.w(TAG, "无法打开文件" + getLocalFile(), e);
			WidgetUtils.showToast(this, $$(R.string.bigfile_viewer_no_app), WidgetUtils.ToastType.WARN);
		}
	}
}
