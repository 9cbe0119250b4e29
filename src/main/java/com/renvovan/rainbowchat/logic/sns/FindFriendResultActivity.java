/*
 * Shows a list of friend-search results passed in through the launching Intent, and opens a user's
 * info screen when a row is tapped. initDataFromIntent fills friendInfoList. initViews gives that
 * same list to FriendListAdapter for display, and the click listener in initListeners reads from
 * it again. The pagination view's refresh and more callbacks are empty, and auto-fetch is off, so
 * the list stays the single batch that was handed over. The activity's own data loading is also
 * disabled, which is why queryData and refreshToView are empty. For each row, the adapter fills in
 * the nickname, the signature or UID, a status icon and an avatar.
 */
package com.renvovan.rainbowchat.logic.sns;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.android.widget.PaginationView;
import com.eva.epc.common.util.CommonUtils;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

public class FindFriendResultActivity extends DataLoadableActivity
{
	private PaginationView paginationView = null;
	private ListView friendListView = null;
	private FriendListAdapter friendListAdapter = null;
	private ArrayList<RosterElementEntity> friendInfoList = null;
	private PaginationView.OnPullDownListener onPullDownListener = null;

	@Override
	protected void initDataFromIntent()
	{
		// Takes element 0 of the parsed Intent payload and casts it without a check, so the Intent
		// must carry an ArrayList of RosterElementEntity in that first slot.
		friendInfoList = (ArrayList<RosterElementEntity>)IntentFactory.parseFriendInfoListIntent(getIntent()).get(0);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initViews()
	{
		customeTitleBarResId = R.id.sns_friend_list_form_titleBar;
		setContentView(R.layout.sns_friend_result_list);
		setTitle(R.string.sns_friend_list_form_title);
		// The ListView belongs to the PaginationView; the adapter and divider are set on that
		// inner list rather than on the pagination widget.
		paginationView = ((PaginationView) this.findViewById(R.id.sns_friend_list_form_listView));
		friendListView = paginationView.getListView();
		friendListAdapter = new FriendListAdapter(this);
		friendListAdapter.setListData(friendInfoList);
		friendListView.setAdapter(friendListAdapter);
		friendListView.setDivider(new ColorDrawable(Color.rgb(221, 221, 221)));
		friendListView.setDividerHeight(1);
		
		// Both callbacks are left empty because every result arrives at once through the Intent,
		// so pulling down or reaching the end loads nothing more.
		onPullDownListener =  new PaginationView.OnPullDownListener()
		{
			public void onRefresh() {}
			public void onMore() {}
		};

		// ！！！设置：是否自动下拉加载到底部，并显示"更多"
		paginationView.enableAutoFetchMore(false, 1);
		// ！！！设置：ListView滚动到底部或顶部时，不显示PaginationView的FooterView和HeaderView
		paginationView.setHideFooter();
		paginationView.setHideHeader();
		paginationView.setOnPullDownListener(onPullDownListener);

		/** 这个界面不需要自动调用加载数据 */
		setLoadDataOnCreate(false);
	}

	@Override
    protected void initListeners() {
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked position is lowered by one before indexing, so position 3 opens list
				// entry 2 and position 1 opens the first result.
				RosterElementEntity friendInfoObj = friendInfoList.get(position-1);
				startActivity(IntentFactory.createFriendInfoIntent(FindFriendResultActivity.this, friendInfoObj));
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
	
	/**
	 * 查找结果列表ListView的适配器实现.
	 * 
	 */
	private class FriendListAdapter extends AListAdapter2<RosterElementEntity>
	{
		/**
		 * Holds -1 until setSelectedListViewIndex is called; the adapter itself only stores and
		 * returns this value.
		 */
		protected int selectedListViewIndex = -1;
		private AsyncBitmapLoader asyncLoader = null;

		public FriendListAdapter(Activity context)
		{
			super(context, R.layout.sns_friend_result_list_item);
			// The trailing "/" lets avatar file names be appended directly onto the save directory
			// path.
			asyncLoader = new AsyncBitmapLoader(AvatarHelper.getUserAvatarSavedDir(context)+"/");
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row keeps its old views, so every field below is set on each call.
			// Otherwise a row could show data left over from an earlier user.
			boolean createNewView = (convertView == null);

			RosterElementEntity friendInfoObj = listData.get(position);

			if (createNewView)
				convertView = layoutInflater.inflate(itemResId, null);

			TextView nicknameView = (TextView)convertView.findViewById(R.id.sns_friend_list_form_item_nickname);
			TextView uidView = (TextView)convertView.findViewById(R.id.sns_friend_list_form_item_uid);
			ImageView avatarIV = (ImageView)convertView.findViewById(R.id.sns_friend_list_form_item_nickname_imageView);
			TextView uidLabelView = (TextView)convertView.findViewById(R.id.sns_friend_list_form_item_uidLabel);
			TextView onlineStatusView = (TextView)convertView.findViewById(R.id.sns_friend_list_form_item_statusView);

			nicknameView.setText(friendInfoObj.getNickname());

			// 如果个性签名不为空，则UID显示为个性签名了，UID标签就可以隐藏之
			if(!CommonUtils.isStringEmpty(friendInfoObj.getWhatsUp(), true))
			{
				// A non-blank signature replaces the UID text and hides the UID label, and a blank
				// or whitespace-only signature falls back to showing the UID with its label.
				uidLabelView.setVisibility(View.GONE);
				uidView.setText(friendInfoObj.getWhatsUp());
			}
			else
			{
				uidLabelView.setVisibility(View.VISIBLE);
				uidView.setText(friendInfoObj.getUser_uid());
			}

			// 默认显示的头像：男、女
			avatarIV.setImageResource(friendInfoObj.isMan()
					?R.drawable.sns_friend_list_form_item_defult_portrait_man_ico
					:R.drawable.sns_friend_list_form_item_defult_portrait_woman_ico);
			// 为列表项设置在线状态提示
			int statusIcoResId = 0;
			// Each row is set to either the online or the offline icon and text, so a recycled row
			// never keeps the previous user's status.
			if(friendInfoObj.isOnline())
			{
				statusIcoResId = R.drawable.sns_friend_list_form_item_status_online_ico;
				onlineStatusView.setText(getString(R.string.sns_friend_list_form_item_status_online));
			}
			else
			{
				statusIcoResId = R.drawable.sns_friend_list_form_item_status_offline_ico;
				onlineStatusView.setText(getString(R.string.sns_friend_list_form_item_status_offline));
			}
			// setCompoundDrawables draws a drawable using its bounds as given, so the bounds are
			// set to the icon's minimum size here or it would not appear.
			Drawable statusDrawable = getResources().getDrawable(statusIcoResId);
			statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
			onlineStatusView.setCompoundDrawables(statusDrawable, null, null, null);

			// 有头像文件名时表示该用户有头像，异步加载之
			if(!CommonUtils.isStringEmpty(friendInfoObj.getUserAvatarFileName(), true))
			{
				// The gender default set above stays until an avatar arrives. If loadBitmap
				// returns a bitmap right away it is shown at once; otherwise the callback sets the
				// image later.
				Bitmap bitmap = asyncLoader.loadBitmap(avatarIV, AvatarHelper.getUserAvatarDownloadURL(context, friendInfoObj.getUser_uid())
						, friendInfoObj.getUserAvatarFileName(), new AsyncBitmapLoader.ImageCallBack()
				{
					@Override
					public void imageLoad(ImageView iv, Bitmap bmp)
					{
						iv.setImageBitmap(bmp);
						// After the image is set, the adapter asks the list to redraw its rows.
						FriendListAdapter.this.notifyDataSetChanged();
					}
				}, 140, 140);
				if(bitmap != null)
					avatarIV.setImageBitmap(bitmap);
			}

			return convertView;
		}
		
		public int getSelectedListViewIndex()
		{
			return selectedListViewIndex;
		}

		public void setSelectedListViewIndex(int selectedListViewIndex)
		{
			this.selectedListViewIndex = selectedListViewIndex;
		}
	}
}
