// Stand-in for LFilePicker LFilePickerActivity, written from this app's calls.
package com.leon.lfilepickerlibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.assistant.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Browses the device's storage folder by folder (folders first, then files, by name; hidden
 * ones left out). Tapping a folder opens it, "上一级" or Back goes up. In single mode the file
 * tapped is returned at once; in multi mode files are checked and "选中(n)" returns them.
 */
public class LFilePickerActivity extends Activity {

    public static final String EXTRA_MUTILY_MODE = "mutily_mode";
    public static final String RESULT_PATHS = "paths";

    private static final int REQUEST_READ_PERMISSION = 1;

    private boolean mutilyMode;
    private File root;
    private File current;
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView pathView;
    private TextView emptyView;
    private TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libs_file_picker);
        mutilyMode = getIntent().getBooleanExtra(EXTRA_MUTILY_MODE, true);
        root = Environment.getExternalStorageDirectory();

        ((TextView) findViewById(R.id.libs_bar_title)).setText(R.string.libs_file_title);
        findViewById(R.id.libs_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton = (TextView) findViewById(R.id.libs_bar_action);
        doneButton.setVisibility(mutilyMode ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPaths(picked);
            }
        });
        pathView = (TextView) findViewById(R.id.libs_file_path);
        emptyView = (TextView) findViewById(R.id.libs_file_empty);

        ListView list = (ListView) findViewById(R.id.libs_file_list);
        adapter = new FileAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasUpRow() && position == 0) {
                    open(current.getParentFile());
                    return;
                }
                File file = files.get(position - (hasUpRow() ? 1 : 0));
                if (file.isDirectory()) {
                    open(file);
                } else if (!mutilyMode) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(file.getAbsolutePath());
                    returnPaths(one);
                } else {
                    if (!picked.remove(file.getAbsolutePath())) picked.add(file.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                    updateDone();
                }
            }
        });
        updateDone();

        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PERMISSION);
        } else {
            open(root);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PERMISSION) open(root);
    }

    private boolean hasUpRow() {
        return current != null && !current.equals(root) && current.getParentFile() != null;
    }

    private void open(File dir) {
        current = dir;
        files.clear();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.getName().startsWith(".")) files.add(child);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        pathView.setText(dir.getAbsolutePath());
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (hasUpRow()) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private void updateDone() {
        doneButton.setText(getString(R.string.libs_file_done, picked.size()));
    }

    private void returnPaths(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_PATHS, new ArrayList<>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size() + (hasUpRow() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return hasUpRow() && position == 0 ? current.getParentFile() : files.get(position - (hasUpRow() ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.libs_file_item, parent, false);
            View icon = row.findViewById(R.id.libs_file_icon);
            TextView name = (TextView) row.findViewById(R.id.libs_file_name);
            TextView detail = (TextView) row.findViewById(R.id.libs_file_detail);
            CheckBox check = (CheckBox) row.findViewById(R.id.libs_file_check);
            File file = (File) getItem(position);
            boolean up = hasUpRow() && position == 0;
            icon.setBackgroundResource(file.isDirectory() ? R.drawable.libs_folder_icon : R.drawable.libs_file_icon);
            if (up) {
                name.setText(R.string.libs_file_up);
                detail.setText(file.getAbsolutePath());
            } else if (file.isDirectory()) {
                name.setText(file.getName());
                String[] list = file.list();
                detail.setText((list == null ? 0 : list.length) + " 项");
            } else {
                name.setText(file.getName());
                detail.setText(Formatter.formatFileSize(LFilePickerActivity.this, file.length()));
            }
            check.setVisibility(mutilyMode && !file.isDirectory() ? View.VISIBLE : View.GONE);
            check.setChecked(picked.contains(file.getAbsolutePath()));
            return row;
        }
    }
}
