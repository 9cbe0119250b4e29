// Stand-in for LFilePicker LFilePicker, written from this app's calls.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the file picker for a result: the picked file paths come back as an ArrayList<String>
 * under LFilePickerActivity.RESULT_PATHS ("paths").
 */
public class LFilePicker {

    private Activity activity;
    private int requestCode;
    private boolean mutilyMode = true;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** true: check several files, then confirm; false: the first file tapped is the result. */
    public LFilePicker withMutilyMode(boolean mutilyMode) {
        this.mutilyMode = mutilyMode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_MUTILY_MODE, mutilyMode);
        activity.startActivityForResult(intent, requestCode);
    }
}
