// Stand-in for PhotoPicker PhotoPickerActivity, written from this app's calls.
package com.lidong.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albelio.assistant.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shows the device's pictures (newest first, optionally after a camera tile) and lets the user
 * check up to the maximum. "完成" returns the newly checked paths under EXTRA_RESULT; a photo
 * taken with the camera is returned together with them at once. Paths given as already chosen
 * are shown checked and count against the maximum, but are not returned again.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    private static final int REQUEST_READ_PERMISSION = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_TAKE_PHOTO = 3;

    private boolean showCamera;
    private int maxTotal;
    private final HashSet<String> preselected = new HashSet<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private final ArrayList<String> images = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libs_photo_picker);
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        maxTotal = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (given != null) preselected.addAll(given);

        ((TextView) findViewById(R.id.libs_bar_title)).setText(R.string.libs_photo_title);
        findViewById(R.id.libs_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton = (TextView) findViewById(R.id.libs_bar_action);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPicked();
            }
        });

        GridView grid = (GridView) findViewById(R.id.libs_photo_grid);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    takePhoto();
                } else {
                    toggle(images.get(position - (showCamera ? 1 : 0)));
                }
            }
        });
        updateDone();

        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_READ_PERMISSION);
        } else {
            loadImages();
        }
    }

    /** The device's pictures from the media store, newest first. */
    private void loadImages() {
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) images.add(path);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private int checkedCount() {
        int count = picked.size();
        for (String path : images) {
            if (preselected.contains(path)) count++;
        }
        return count;
    }

    private void toggle(String path) {
        if (preselected.contains(path)) return;
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (checkedCount() >= maxTotal) {
            Toast.makeText(this, getString(R.string.libs_photo_max, maxTotal), Toast.LENGTH_SHORT).show();
            return;
        } else {
            picked.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneButton.setText(getString(R.string.libs_photo_done, checkedCount(), maxTotal));
    }

    /**
     * Only the newly checked paths and a camera photo are returned; the picker this imitates also
     * puts the given already chosen paths into its result list, so a caller that replaces its own
     * list with this result drops them here.
     */
    private void returnPicked() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(picked));
        setResult(RESULT_OK, data);
        finish();
    }

    private void takePhoto() {
        if (checkedCount() >= maxTotal) {
            Toast.makeText(this, getString(R.string.libs_photo_max, maxTotal), Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            startCamera();
        }
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PERMISSION) {
            loadImages();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    /** The camera hands back its picture; it is saved as a JPEG file and returned with the picks. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        // The capture intent carries no EXTRA_OUTPUT, so the camera returns only a small thumbnail
        // Bitmap under "data", and the saved JPEG is that size; the library's picker has the
        // camera write the full-size photo to a file instead.
        Object picture = data.getExtras().get("data");
        if (!(picture instanceof Bitmap)) return;
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        picked.add(file.getAbsolutePath());
        returnPicked();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera && position == 0 ? null : images.get(position - (showCamera ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.libs_photo_picker_item, parent, false);
            ImageView image = (ImageView) cell.findViewById(R.id.libs_photo_image);
            TextView label = (TextView) cell.findViewById(R.id.libs_photo_label);
            CheckBox check = (CheckBox) cell.findViewById(R.id.libs_photo_check);
            String path = (String) getItem(position);
            if (path == null) {
                Glide.clear(image);
                image.setImageResource(R.drawable.libs_photo_camera_bg);
                label.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.GONE);
                check.setVisibility(View.VISIBLE);
                check.setChecked(picked.contains(path) || preselected.contains(path));
                Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(image);
            }
            return cell;
        }
    }
}
