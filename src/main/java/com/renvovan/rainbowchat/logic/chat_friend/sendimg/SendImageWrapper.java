/*
 * Drives taking or picking a photo, previewing it, and adding the image message to the right chat.
 * The host activity forwards results for both request codes to onParantActivityResult, which runs
 * twice per image. The first call gets the camera or picker result and launches the preview under
 * the same request code; the second gets the preview's result. previewingFileName tells the two
 * calls apart. The camera writes into a fixed temporary file, which is deleted once the preview
 * returns. The chat store that receives the message depends on usedFor.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendimg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eva.android.ImageViewActivity;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.meta.ChatMsgEntity;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;
import java.util.ArrayList;

import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * 发送图片功能的封装：弹出“拍照/从相册选择”菜单，拍照或选好照片后进入预览界面，
 * 确认发送后（图片已缩小保存到发送图片目录）在聊天列表中加入一条待上传的图片消息，
 * 之后由聊天列表完成上传和消息的发送。
 * <p>
 * 拍照和选照片的结果（及随后的预览结果）分别以请求码991、996返回给所在界面，
 * 所在界面须在onActivityResult中转交给{@link #onParantActivityResult(int, int, Intent)}。
 */
public class SendImageWrapper
{
	private final static String TAG = SendImageWrapper.class.getSimpleName();

	/** 拍照（及其预览）的请求码 */
	public final static int REQUEST_CODE_TAKE_PHOTO = 991;
	/** 从相册选照片（及其预览）的请求码 */
	public final static int REQUEST_CODE_CHOOSE_PHOTO = 996;

	private Activity parentActivity = null;
	private LinearLayout parentRootLayout = null;
	/** 聊天对象的uid（或群id） */
	private String toId = null;
	/** "0"好友聊天，"1"临时聊天，"2"群聊 */
	private String usedFor = null;

	private PopupWindow choiceWindow = null;
	/** 已进入预览界面、等待确认发送的图片文件名（null表示当前不在预览中） */
	private String previewingFileName = null;

	public SendImageWrapper(Activity parentActivity, LinearLayout parentRootLayout, String toId, String usedFor)
	{
		this.parentActivity = parentActivity;
		this.parentRootLayout = parentRootLayout;
		this.toId = toId;
		this.usedFor = usedFor;
	}

	/**
	 * 在界面底部弹出“拍照/从相册选择/取消”菜单。
	 */
	public void showChoice()
	{
		// The popup is built once on first use and reused. It is focusable and has a background
		// drawable so that touching outside it or pressing back dismisses it.
		if(choiceWindow == null)
		{
			View v = LayoutInflater.from(parentActivity).inflate(R.layout.chatting_send_pic_menu, null);
			choiceWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			choiceWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			v.findViewById(R.id.chatting_send_pic_menu_takePhotoBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					choiceWindow.dismiss();
					doTakePhoto();
				}
			});
			v.findViewById(R.id.chatting_send_pic_menu_choosePhotoBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					choiceWindow.dismiss();
					doChoosePhoto();
				}
			});
			v.findViewById(R.id.chatting_send_pic_menu_cancelBtn).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					choiceWindow.dismiss();
				}
			});
		}
		choiceWindow.showAtLocation(parentRootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 从相册选一张照片。
	 */
	public void doChoosePhoto()
	{
		PhotoPickerIntent intent = new PhotoPickerIntent(parentActivity);
		intent.setShowCarema(false);
		intent.setMaxTotal(1);
		// Clearing the name marks the next result as a picker result rather than a preview result.
		// A name left over from an abandoned preview would otherwise swallow it.
		previewingFileName = null;
		parentActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
	}

	/**
	 * 用相机拍一张照片（保存到发送图片目录下的临时文件）。
	 */
	public void doTakePhoto()
	{
		try
		{
			// The camera app writes into this content URI, so write and read permission are
			// granted. getUriForFile throws IllegalArgumentException if the temporary file's
			// directory is not a provider root, and that case is caught below.
			Uri uri = FileProvider.getUriForFile(parentActivity, parentActivity.getPackageName() + ".evafileprovider", getCameraTempFile());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			previewingFileName = null;
			parentActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
		}
		catch (ActivityNotFoundException | IllegalArgumentException e)
		{
			Log.w(TAG, "无法打开相机", e);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendpic_no_camera), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 处理拍照、选照片和预览界面的返回结果（请求码为991或996）。
	 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 预览界面返回：确认发送时在聊天列表中加入图片消息
		if(previewingFileName != null)
		{
			// The name is cleared before anything else, so a later camera or picker result is not
			// mistaken for a preview result.
			String fileName = previewingFileName;
			previewingFileName = null;
			// The temporary file is deleted whatever the preview's outcome, because the preview
			// saved its own copy under the new name. For a picked photo there is usually no
			// temporary file, and the delete does nothing.
			getCameraTempFile().delete();
			// The message is added only if the preview reported success and the saved file is
			// actually present.
			if(resultCode == Activity.RESULT_OK && new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + fileName).exists())
				addImageMessage(fileName);
			return;
		}

		// A cancelled camera or picker leaves nothing to do, and no toast is shown.
		if(resultCode != Activity.RESULT_OK)
			return;

		String srcPath = null;
		if(requestCode == REQUEST_CODE_TAKE_PHOTO)
		{
			// RESULT_OK alone is not taken as proof that the temporary file was written.
			if(getCameraTempFile().exists())
				srcPath = getCameraTempFile().getAbsolutePath();
		}
		else if(requestCode == REQUEST_CODE_CHOOSE_PHOTO && data != null)
		{
			// Only the first path is used, matching the picker's limit of one photo.
			ArrayList<String> paths = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT);
			if(paths != null && !paths.isEmpty())
				srcPath = paths.get(0);
		}

		if(srcPath == null)
		{
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendpic_failed), WidgetUtils.ToastType.WARN);
			return;
		}

		// 进入预览界面，确认后图片以该文件名保存到发送图片目录
		previewingFileName = SendImageHelper.getLocalUid(parentActivity) + "_" + System.currentTimeMillis() + ".jpg";
		parentActivity.startActivityForResult(IntentFactory.createPreviewAndSendActivityIntent(parentActivity
				, ImageViewActivity.FROM_FILE, srcPath, parentActivity.getString(R.string.chat_sendpic_preview_title), previewingFileName)
				, requestCode);
	}

	/**
	 * 在聊天列表中加入一条待上传的图片消息（聊天列表显示它时会上传图片，上传完成后发出消息）。
	 */
	private void addImageMessage(String fileName)
	{
		// One fingerprint is generated per message. usedFor "1" goes to the temporary chat store
		// and "2" to the group store; anything else, including null, goes to friend chat.
		String fingerPrint = Protocal.genFingerPrint();
		if("1".equals(usedFor))
			TChatDataHelper.addMsgItemToChat_TO_IMAGE(parentActivity, toId, fileName, fingerPrint);
		else if("2".equals(usedFor))
			MyApplication.getInstance(parentActivity).getIMClientManager().getGroupsMessagesProvider()
				.putMessage(parentActivity, toId, ChatMsgEntity.createChatMsgEntity_TO_IMAGE(fileName, fingerPrint));
		else
			ChatDataHelper.addMsgItemToChat_TO_IMAGE(parentActivity, toId, fileName, fingerPrint);
	}

	/** 拍照用的临时文件 */
	private File getCameraTempFile()
	{
		// The file name is fixed, so each capture overwrites the previous one.
		return new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + "camera_temp.jpg");
	}
}
