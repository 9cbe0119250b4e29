/*
 * A bottom "more functions" panel for the chat screen. It builds a grid of six items and places it
 * inside a frame supplied by the parent activity. A tap on an item calls the subclass's
 * fireChatFunctionsAction with that item's action id, so the subclass decides what each function
 * does. show, hide, auto and isShowing all work on the visibility of the parent's frame, not of
 * the grid itself.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eva.android.widget.SimpleGridView;
import com.eva.android.widget.SimpleGridView.DefaultElementDTO;
import com.eva.android.widget.SimpleGridView.DefaultItemAction;
import com.albelio.assistant.R;

import java.util.ArrayList;

/**
 * 聊天界面底部“更多”功能面板（照片、拍照、实时语音、视频、礼物、文件）的UI封装。
 * 点击某项时以其动作id（1~6，即上述顺序）回调fireChatFunctionsAction。
 */
public abstract class MoreUIWrapper
{
	/**
	 * These ids are fixed at 1 through 6, and subclasses compare against them in
	 * fireChatFunctionsAction.
	 */
	protected static final int MORE_ACTION_ID_IMAGE = 1;
	protected static final int MORE_ACTION_ID_PHOTO = 2;
	protected static final int MORE_ACTION_ID_REAL_TIME_VOICE = 3;
	protected static final int MORE_ACTION_ID_VIDEO = 4;
	protected static final int MORE_ACTION_ID_GIFT = 5;
	protected static final int MORE_ACTION_ID_FILE = 6;

	protected Activity parentActivity = null;
	protected FrameLayout layoutbottomContentOfParent = null;
	protected SimpleGridView thisGridView = null;

	public MoreUIWrapper(Activity parentActivity, FrameLayout layoutbottomContentOfParent)
	{
		this.parentActivity = parentActivity;
		this.layoutbottomContentOfParent = layoutbottomContentOfParent;

		// The item data is built while the constructor runs, before any subclass fields are set;
		// createChatFunctionsData only reads parentActivity.
		this.thisGridView = new SimpleGridView(
				parentActivity
				, R.layout.chatting_plus_functions_gridview
				, R.id.chatting_plus_functions_gridview_id
				, R.layout.chatting_plus_functions_gridview_item
				, R.id.chatting_plus_functions_gridview_item_nameView
				, R.id.chatting_plus_functions_gridview_item_imageView
				, this.createChatFunctionsData());
		// The transparent selector removes the grid's default press highlight; the item icons use
		// selector drawables of their own.
		this.thisGridView.getGridview().setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The grid fills the whole frame. The frame's visibility therefore controls whether the
		// panel is seen.
		this.layoutbottomContentOfParent.addView(this.thisGridView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private ArrayList<DefaultElementDTO> createChatFunctionsData()
	{
		ArrayList<DefaultElementDTO> dataList = new ArrayList<DefaultElementDTO>();
		// The order of these calls is the order of the cells in the grid. The labels are fixed
		// strings, not resources.
		addItem(dataList, MORE_ACTION_ID_IMAGE, "照片", R.drawable.chat_plus_func_image_selector);
		addItem(dataList, MORE_ACTION_ID_PHOTO, "拍照", R.drawable.chat_plus_func_photo_selector);
		addItem(dataList, MORE_ACTION_ID_REAL_TIME_VOICE, "语音通话", R.drawable.chat_plus_func_voice_selector);
		addItem(dataList, MORE_ACTION_ID_VIDEO, "视频通话", R.drawable.chat_plus_func_video_selector);
		addItem(dataList, MORE_ACTION_ID_GIFT, "礼物", R.drawable.chat_plus_func_gift_selector);
		addItem(dataList, MORE_ACTION_ID_FILE, "文件", R.drawable.chat_plus_func_file_selector);
		return dataList;
	}

	private void addItem(ArrayList<DefaultElementDTO> dataList, final int actionId, String name, int iconId)
	{
		// actionId is final so the anonymous action can capture it. Each cell reports its own id
		// no matter its position.
		dataList.add(new DefaultElementDTO(new DefaultItemAction(actionId)
		{
			public void actionPerformed(Object o)
			{
				fireChatFunctionsAction(actionId);
			}
		}, name, this.parentActivity.getResources().getDrawable(iconId)));
	}

	/**
	 * 点击了某功能项。
	 *
	 * @param actionId 1照片，2拍照，3实时语音，4视频，5礼物，6文件
	 */
	protected abstract void fireChatFunctionsAction(int actionId);

	/**
	 * 显示时隐藏，否则显示。
	 */
	public void auto()
	{
		// Example: when the frame is VISIBLE, auto() hides it; when it is GONE or INVISIBLE,
		// auto() shows it.
		if(this.isShowing())
			hide();
		else
			show();
	}

	public void show()
	{
		// The whole frame changes visibility, so any other views inside it appear and disappear
		// with the grid.
		layoutbottomContentOfParent.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		layoutbottomContentOfParent.setVisibility(View.GONE);
	}

	public boolean isShowing()
	{
		return layoutbottomContentOfParent.getVisibility() == View.VISIBLE;
	}
}
