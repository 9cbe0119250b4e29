// Stand-in for PhotoPicker PhotoPreviewActivity, written from this app's calls.
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the given pictures one per page, starting at the given one; "删除" removes the shown
 * one. The result (RESULT_OK) is always the list that remains, under EXTRA_RESULT. A path that
 * is no file is shown as Base64 image data.
 */
public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_RESULT = "preview_result";
    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_PHOTOS = "extra_photos";

    private ArrayList<String> paths;
    private ViewPager pager;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libs_photo_preview);
        paths = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        if (paths == null) paths = new ArrayList<>();

        title = (TextView) findViewById(R.id.libs_bar_title);
        findViewById(R.id.libs_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView delete = (TextView) findViewById(R.id.libs_bar_action);
        delete.setText(R.string.libs_photo_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShown();
            }
        });

        pager = (ViewPager) findViewById(R.id.libs_preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PhotoPreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                show(image, paths.get(position));
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0), false);
        updateTitle();
        publishResult();
    }

    private void show(ImageView image, String path) {
        if (new File(path).exists()) {
            Glide.with(this).load(new File(path)).into(image);
        } else {
            try {
                Glide.with(this).load(Base64.decode(path, Base64.DEFAULT)).into(image);
            } catch (IllegalArgumentException notBase64) {
                image.setImageDrawable(null);
            }
        }
    }

    private void deleteShown() {
        int index = pager.getCurrentItem();
        if (index >= paths.size()) return;
        paths.remove(index);
        pager.getAdapter().notifyDataSetChanged();
        publishResult();
        if (paths.isEmpty()) {
            finish();
        } else {
            updateTitle();
        }
    }

    private void updateTitle() {
        title.setText((pager.getCurrentItem() + 1) + "/" + paths.size());
    }

    private void publishResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
    }
}
