/*
 * Builds a grid panel with two "more" actions, choosing an image and taking a photo, and places it
 * inside a FrameLayout supplied by the caller. A tap on either grid item passes that item's action
 * ID to the abstract fireChatFunctionsAction, which a subclass implements to do the work. The
 * show, hide and auto methods switch the visibility of the supplied container rather than the grid
 * itself, so anything else in that container appears and disappears with it.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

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
 * 仅供临时聊天界面使用发送图片、拍照等“更多”功能时的UI展示封装之用。
 */
public abstract class TMoreUIWrapper
{
	/**
	 * These IDs are stored in each grid item's action and handed back unchanged to
	 * fireChatFunctionsAction, where subclasses switch on them.
	 */
	public static final int MORE_ACTION_ID_IMAGE = 1;
	public static final int MORE_ACTION_ID_PHOTO = 2;

	protected Activity parentActivity = null;
	protected FrameLayout layoutbottomContentOfParent = null;
	protected SimpleGridView thisGridView = null;

	public TMoreUIWrapper(Activity parentActivity, FrameLayout layoutbottomContentOfParent)
	{
		this.parentActivity = parentActivity;
		this.layoutbottomContentOfParent = layoutbottomContentOfParent;

		// The fields must be assigned first, because createChatFunctionsData reads parentActivity
		// to load the item icons.
		this.thisGridView = new SimpleGridView(
				parentActivity
				, R.layout.chatting_plus_functions_gridview
				, R.id.chatting_plus_functions_gridview_id
				, R.layout.chatting_plus_functions_gridview_item
				, R.id.chatting_plus_functions_gridview_item_nameView
				, R.id.chatting_plus_functions_gridview_item_imageView
				, this.createChatFunctionsData());
		// A transparent selector stops the grid from drawing its default highlight behind a tapped
		// item.
		this.thisGridView.getGridview().setSelector(new ColorDrawable(Color.TRANSPARENT));

		this.layoutbottomContentOfParent.addView(this.thisGridView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	private ArrayList<DefaultElementDTO> createChatFunctionsData()
	{
		ArrayList<DefaultElementDTO> dataList = new ArrayList<DefaultElementDTO>();
		dataList.add(new DefaultElementDTO(createChatFunctionsAction(parentActivity, TMoreUIWrapper.MORE_ACTION_ID_IMAGE)
				, "照片"
				, this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_image_selector)));
		dataList.add(new DefaultElementDTO(createChatFunctionsAction(parentActivity, TMoreUIWrapper.MORE_ACTION_ID_PHOTO)
				, "拍照"
				, this.parentActivity.getResources().getDrawable(R.drawable.chat_plus_func_photo_selector)));

		return dataList;
	}
	/**
	 * actionId is final so that the anonymous action can capture it and forward the same ID every
	 * time the item is tapped.
	 */
	private DefaultItemAction createChatFunctionsAction(Activity context, final int actionId)
	{
		return new DefaultItemAction(actionId)
		{
			public void actionPerformed(Object o)
			{
				fireChatFunctionsAction(actionId);
			}
		};
	}

	protected abstract void fireChatFunctionsAction(int actionId);

	/**
	 * Toggles the panel: if the container is currently VISIBLE it is hidden, and in any other
	 * state it is shown.
	 */
	public void auto()
	{
		if(this.isShowing())
			hide();
		else
			show();
	}

	public void show()
	{
		layoutbottomContentOfParent.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		// GONE also frees the container's layout space, unlike INVISIBLE.
		layoutbottomContentOfParent.setVisibility(View.GONE);
	}

	public boolean isShowing()
	{
		return layoutbottomContentOfParent.getVisibility() == View.VISIBLE;
	}
}
