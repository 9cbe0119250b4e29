/*
 * Shows one user's profile photos as a thumbnail grid loaded from the server and opens a photo in
 * ViewPhotoActivity on tap. When management is allowed, it also lets the user pick a photo and
 * hands it to PreviewAndUploadActivity. Both child screens report changes with RESULT_OK, which
 * triggers loadData, and queryData then refreshToView rebuild the grid. The loaded flag links
 * refreshToView to finish: the photo count goes back to the caller only after a list has arrived.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eva.android.DataLoadableActivity;
import com.eva.android.ImageViewActivity;
import com.eva.android.widget.AListAdapter2;
import com.eva.android.widget.AsyncBitmapLoader;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 个人相册照片列表：点击照片查看大图；可管理时（自已的相册）可上传新照片、在大图界面中删除照片。
 * 返回时以"__current_count_"带回当前的照片数。
 */
public class PhotosViewActivity extends DataLoadableActivity
{
	/**
	 * These request codes tell onActivityResult which child screen returned: the picker, the
	 * upload preview or the single-photo view.
	 */
	private final static int REQUEST_CODE_FOR_CHOOSE_PHOTO = 1;
	private final static int REQUEST_CODE_FOR_UPLOAD = 2;
	private final static int REQUEST_CODE_FOR_VIEW = 3;

	/** 相册所属用户的uid */
	private String photoOfUid = null;
	/** 是否可管理（上传、删除） */
	private boolean canMgr = false;

	private GridView gridView = null;
	private TextView emptyView = null;
	private PhotoGridAdapter gridAdapter = null;
	/** 是否已从服务端加载过列表（加载过才能返回照片数） */
	private boolean loaded = false;

	@Override
	protected void initDataFromIntent()
	{
		// Index 0 is the owner uid and index 1 is the management flag. The flag is unboxed, so it
		// must be a non-null Boolean.
		ArrayList params = IntentFactory.parsePhotosViewActivityIntent(getIntent());
		photoOfUid = (String) params.get(0);
		canMgr = (Boolean) params.get(1);
	}

	@Override
	protected void initViews()
	{
		customeTitleBarResId = R.id.profile_photos_view_titleBar;
		setContentView(R.layout.profile_photos_view);
		setTitle(canMgr ? R.string.profile_photos_view_title_mine : R.string.profile_photos_view_title);

		gridView = (GridView) findViewById(R.id.profile_photos_view_gridView);
		emptyView = (TextView) findViewById(R.id.profile_photos_view_emptyView);
		gridAdapter = new PhotoGridAdapter(this);
		gridView.setAdapter(gridAdapter);

		// The upload button is made visible only for a manageable album, although its listener is
		// attached in initListeners either way.
		if(canMgr)
		{
			getCustomeTitleBar().getRightGeneralButton().setText(R.string.profile_photos_view_upload);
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
				PhotoPickerIntent intent = new PhotoPickerIntent(PhotosViewActivity.this);
				intent.setShowCarema(true);
				// Only one photo may be picked, so onActivityResult uses the first path of the
				// result.
				intent.setMaxTotal(1);
				startActivityForResult(intent, REQUEST_CODE_FOR_CHOOSE_PHOTO);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The full-size view gets the download URL, the current title, the management flag
				// and the file name, which ViewPhotoActivity needs to delete the photo.
				ProfileHelper.ProfileFile photo = gridAdapter.getItem(position);
				if(photo != null)
					startActivityForResult(IntentFactory.createViewPhotoActivityIntent(PhotosViewActivity.this, ImageViewActivity.FROM_URL
							, ProfileHelper.getPhotoDownloadURL(photoOfUid, photo.getFile_name()), getTitle().toString()
							, canMgr, photo.getFile_name(), null), REQUEST_CODE_FOR_VIEW);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			// A successful pick opens the preview screen, and a successful upload or delete
			// reloads the list. Cancelled results change nothing here.
			if(requestCode == REQUEST_CODE_FOR_CHOOSE_PHOTO && data != null)
			{
				// 选好照片后进入预览并上传界面
				ArrayList<String> paths = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT);
				if(paths != null && !paths.isEmpty())
					startActivityForResult(IntentFactory.createPreviewAndUploadActivityIntent(this, ImageViewActivity.FROM_FILE
							, paths.get(0), $$(R.string.profile_photos_view_upload)), REQUEST_CODE_FOR_UPLOAD);
			}
			// 上传了新照片或删除了照片后重新加载列表
			else if(requestCode == REQUEST_CODE_FOR_UPLOAD || requestCode == REQUEST_CODE_FOR_VIEW)
				loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return HttpRestHelper.submitGetProfileFilesToServer(photoOfUid, ProfileHelper.RES_TYPE_PHOTO);
	}

	@Override
	protected void refreshToView(Object data)
	{
		loaded = true;
		// parseProfileFiles never returns null, so a null or empty reply just shows an empty grid
		// with the empty hint.
		gridAdapter.setListData(ProfileHelper.parseProfileFiles((String) data));
		gridAdapter.notifyDataSetChanged();
		emptyView.setVisibility(gridAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void finish()
	{
		// Without a loaded list the adapter count would be 0, so the result is left unset rather
		// than reporting a zero count that may not be true.
		if(loaded)
			setResult(RESULT_OK, new Intent().putExtra("__current_count_", gridAdapter.getCount()));
		super.finish();
	}

	/**
	 * 照片缩略图的Adapter。
	 */
	private class PhotoGridAdapter extends AListAdapter2<ProfileHelper.ProfileFile>
	{
		private AsyncBitmapLoader asyncLoader = null;
		/**
		 * thumbSize, in pixels from a dimension resource, is used both for the cell layout and as
		 * the decode size passed to the loader.
		 */
		private int thumbSize = 0;

		public PhotoGridAdapter(Activity context)
		{
			// The -1 item layout id works because getView builds its ImageViews itself and never
			// inflates a layout.
			super(context, -1);
			asyncLoader = new AsyncBitmapLoader(ProfileHelper.getPhotoSavedDirHasSlash(context));
			thumbSize = context.getResources().getDimensionPixelSize(R.dimen.profile_photos_view_thumb_size);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView iv = (ImageView) convertView;
			if(iv == null)
			{
				iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// The placeholder is set first so a recycled cell never shows the previous photo while
			// its own bitmap loads.
			iv.setImageResource(R.drawable.profile_photo_default);

			ProfileHelper.ProfileFile photo = listData.get(position);
			// The loader is given the download URL, the file name and the photo cache directory. A
			// returned bitmap is shown at once, while the callback only redraws the whole grid so
			// getView runs again.
			Bitmap bmp = asyncLoader.loadBitmap(iv, ProfileHelper.getPhotoDownloadURL(photoOfUid, photo.getFile_name())
					, photo.getFile_name(), new AsyncBitmapLoader.ImageCallBack()
			{
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap)
				{
					PhotoGridAdapter.this.notifyDataSetChanged();
				}
			}, thumbSize, thumbSize);
			if(bmp != null)
				iv.setImageBitmap(bmp);
			return iv;
		}
	}
}
