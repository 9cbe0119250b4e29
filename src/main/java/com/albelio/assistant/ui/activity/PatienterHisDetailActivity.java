/*
 * Shows one record of a patient, for adding or editing: a timestamp, a text body and a grid of
 * pictures. init reads the record and patient id from the intent. initViews fills the fields, or
 * starts a new record stamped with the current time, and appends the "paizhao" marker to
 * imagePaths as the grid's add tile. Tapping that tile opens the multi-picker and tapping a
 * picture opens the preview; both results return through onActivityResult into loadAdpater, which
 * rebuilds imagePaths with the add tile last. The done button copies the fields and pictures into
 * the bean and hands it to the presenter.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.PatienterHisBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.PatienterHisDetailPresenter;
import com.albelio.assistant.ui.view.PatienterHisDetailView;
import com.albelio.assistant.util.Base64Utils;
import com.albelio.assistant.util.CalendarUtil;
import com.albelio.assistant.util.DensityUtil;
import com.albelio.assistant.util.StringUtils;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class PatienterHisDetailActivity extends BaseActivity<PatienterHisDetailView, PatienterHisDetailPresenter> implements PatienterHisDetailView {
    /**
     * These are the intent extra keys; when PARA_DATA is missing, initViews treats the screen as a
     * new record.
     */
    public static final String PARA_DATA = "PARA_DATA";
    public static final String PARA_ID = "PARA_ID";
    @Bind(R.id.tv_create_date)
    TextView tvTime;
    @Bind(R.id.et_context)
    EditText etContent;
    @Bind(R.id.gridView)
    GridView gridView;
    /**
     * This field is not bound by the view binder; initViews takes it from the custom title bar.
     */
    Button btnOK;
    private GridAdapter gridAdapter;
    private static final int REQUEST_CAMERA_CODE = 10;
    private static final int REQUEST_PREVIEW_CODE = 20;
    /**
     * Holds local file paths or stored image strings, with the "paizhao" marker as the last entry
     * once the grid is built; GridAdapter keeps this same list object.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private String TAG=PatienterHisDetailActivity.class.getSimpleName();

    private PatienterHisBean mBean;
    private String mPatienterId;
    /**
     * Starts the screen for a result with request code 1, which the list screen uses to reload
     * when this screen closes. Pass a null bean to create a new record for patienterId.
     */
    public static void runActivity(Activity activity, PatienterHisBean bean,String patienterId) {
        Intent intent = new Intent(activity, PatienterHisDetailActivity.class);
        intent.putExtra(PARA_DATA, bean);
        intent.putExtra(PARA_ID, patienterId);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_patienter_his_detail;
    }

    @Override
    protected PatienterHisDetailPresenter createPresenter() {
        return new PatienterHisDetailPresenter();
    }

    @Override
    public void init() {
        this.customeTitleBarResId = R.id.common_titleBar;
        mPatienterId = getIntent().getStringExtra(PARA_ID);
        // This is null when no record was passed, and initViews reads that as add mode.
        mBean = (PatienterHisBean) getIntent().getSerializableExtra(PARA_DATA);

    }

    @Override
    public void initViews() {
        // This relies on init having run first, because mBean and mPatienterId come from the
        // intent there.
        if (mBean == null) {
            this.setTitle("添加随访");
            mBean = new PatienterHisBean();
            // A new bean carries an empty id and the patient id taken from the intent.
            mBean.setId("");
            mBean.setSuffererId(mPatienterId);
            tvTime.setText(CalendarUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
        } else {
            this.setTitle("编辑随访");
            tvTime.setText(mBean.getRecordsDate());
            etContent.setText(mBean.getRecordsContent());
            // Saved entries may be encoded image strings rather than paths; both
            // GridAdapter.getView and the done button handle either form.
            imagePaths = mBean.getFiles();
        }

        btnOK = this.getCustomeTitleBar().getRightDoneButton();
        btnOK.setVisibility(View.VISIBLE);
        // The padding is 15dp left and right and 5dp top and bottom, converted to pixels for the
        // screen density.
        btnOK.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 5));
        btnOK.setBackgroundResource(R.drawable.selecter_common_finish);
        btnOK.setTextColor(getResources().getColor(R.color.white));
        btnOK.setText("完成");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBean.setRecordsContent(etContent.getText().toString() + "");
                mBean.setRecordsDate(tvTime.getText().toString() + "");
                // The files are rebuilt from the grid without the add tile, so an image removed
                // there, or none at all, is saved as such.
                    ArrayList<String> files = new ArrayList<>();
                    for (String s : imagePaths) {
                        if (!s.equals("paizhao"))
                            if (new File(s).exists()) {
                                // A local file is converted with Base64Utils.getImageStr, and any
                                // other entry is passed on unchanged.
                                files.add(Base64Utils.getImageStr(s));
                            } else {
                                files.add(s);
                            }

                    }
                    mBean.setFiles(files);


                // The screen stays open here and closes only when saveDataSuccess is called back.
                mPresenter.saveData(mBean);
            }
        });
        //显示图片
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // widthPixels / densityDpi is the screen width in whole inches; for example, 1080 px at
        // 480 dpi gives 2, which is then raised to the minimum of 4.
        int numColumns = dm.widthPixels / dm.densityDpi;
        if (numColumns < 4) {
            numColumns = 4;
        }
        gridView.setNumColumns(numColumns);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the string at that position, so the add tile is recognised by its
                // marker and not by its index.
                String path = (String) parent.getItemAtPosition(position);
                if ("paizhao".equals(path)) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(PatienterHisDetailActivity.this);
                    intent.setSelectModel(SelectModel.MULTI);
                    intent.setShowCarema(true); // 是否显示拍照
                    intent.setMaxTotal(6); // 最多选择照片数量
                    intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                    startActivityForResult(intent, REQUEST_CAMERA_CODE);
                } else {
                    Toast.makeText(PatienterHisDetailActivity.this, "1" + position, Toast.LENGTH_SHORT).show();
                    // 查看大图
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(PatienterHisDetailActivity.this);
                    // The add tile is appended last, so removing it from the copy leaves each
                    // picture at the same index, and position still points at the tapped picture.
                    intent.setCurrentItem(position);
                    ArrayList<String> photos = new ArrayList<>(imagePaths);
                    photos.remove("paizhao");
                    intent.setPhotoPaths(photos);
                    startActivityForResult(intent, REQUEST_PREVIEW_CODE);
                }
            }
        });
        // The marker is appended after any loaded pictures, so it shows as the grid's final cell.
        imagePaths.add("paizhao");
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);
        excuteStatesBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void saveDataSuccess() {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any result other than RESULT_OK leaves the grid unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    Log.d(TAG, "数量：" + list.size() + "-文件：" + StringUtils.listToString(list, ','));
                    // The picker's selection comes first, followed by the previous entries;
                    // loadAdpater strips every marker from this merged list before adding one back
                    // at the end.
                    list.addAll(imagePaths);
                    loadAdpater(list);
                    break;
                case REQUEST_PREVIEW_CODE:
                    // The list the preview returns replaces the grid contents outright.
                    loadAdpater(data.getStringArrayListExtra("preview_result"));
                    break;
            }
        }
    }

    /**
     * Refills imagePaths in place rather than swapping the reference, so the list used by
     * onItemClick and the adapter stays the same object. Clearing first works only because callers
     * pass a separate list; passing imagePaths itself would empty both. The paths argument is
     * modified in place.
     */
    private void loadAdpater(ArrayList<String> paths) {
        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
        }
        // An Iterator allows removal while walking the list. contains() also drops any string that
        // merely includes the marker.
        for (Iterator<String> iterator = paths.iterator(); iterator.hasNext(); ) {
            if (iterator.next().contains("paizhao")) {
                iterator.remove();
            }
        }
        paths.add("paizhao");
        imagePaths.addAll(paths);
        // Building a new adapter on the refilled list also applies the nine-entry trim in
        // GridAdapter's constructor.
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);
        try {
            new JSONArray(imagePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRefreshView(Boolean refresh) {

    }

    @Override
    public void getDataError(String errorInfo) {

    }

    @Override
    public void getRefreshDataSuccess(PatienterHisBean pageList) {

    }

    /**
     * 图片适配器
     */
    private class GridAdapter extends BaseAdapter {
        /**
         * This is the same list object as imagePaths, so later changes to imagePaths show up here.
         */
        private ArrayList<String> listUrls;
        private LayoutInflater inflater;

        public GridAdapter(ArrayList<String> listUrls) {
            this.listUrls = listUrls;
            // With exactly nine entries the last one is removed from the shared list. For example,
            // 8 pictures plus the add tile leave 8 cells and no add tile.
            if (listUrls.size() == 9) {
                listUrls.remove(listUrls.size() - 1);
            }
            inflater = LayoutInflater.from(PatienterHisDetailActivity.this);
        }

        @Override
        public int getCount() {
            return listUrls.size();
        }

        @Override
        public String getItem(int position) {
            return listUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell reuses its ViewHolder, so findViewById runs only when a cell is
            // first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_pic, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = listUrls.get(position);
            if (path.equals("paizhao")) {
                holder.image.setImageResource(R.drawable.find_add_img);
            } else {
                // An existing path loads as a file. Anything else is decoded as Base64 image data;
                // text that is not valid Base64, such as a picked file that is gone, shows the
                // error image.
                if (new File(path).exists()) {
                    Glide.with(PatienterHisDetailActivity.this)
                            .load(path)
                            .placeholder(R.mipmap.default_error)
                            .error(R.mipmap.default_error)
                            .centerCrop()
                            .crossFade()
                            .into(holder.image);
                } else {
                    byte[] decode;
                    try {
                        decode = Base64.decode(path, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        // Clearing Glide's pending request for this recycled view stops an earlier
                        // load from replacing the error image.
                        Glide.clear(holder.image);
                        holder.image.setImageResource(R.mipmap.default_error);
                        return convertView;
                    }

                    BitmapTypeRequest<byte[]> load = Glide.with(PatienterHisDetailActivity.this).load(decode).asBitmap();
                    // RESULT caches the decoded, transformed bitmap rather than the source bytes,
                    // and dontAnimate shows it without a fade.
                    load.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    load.dontAnimate();
                    load.into(holder.image);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
        }
    }
}
