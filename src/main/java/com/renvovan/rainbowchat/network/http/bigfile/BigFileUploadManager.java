/*
 * Runs big-file upload tasks one after another on a single background thread in submission order.
 * The id set records queued and running uploads so the same file is never queued twice. The
 * observer field is only stored here for other code to read.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;
import android.util.Log;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 大文件上传管理器：任务按提交顺序逐个在后台上传，同一文件（md5）同时只有一个任务。
 */
public class BigFileUploadManager {
    private static final String TAG = BigFileUploadManager.class.getSimpleName();

    private Context context = null;
    /** 上传任务队列（单线程依次执行） */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 排队中和上传中的任务id（文件md5） */
    private final Set<String> uploadingIds = Collections.synchronizedSet(new HashSet<String>());
    /** 当前聊天界面的文件状态观察者（由SendFileHelper通知，参数为{fileName, fileMd5, filePath}） */
    private Observer fileStatusChangedObserver = null;

    public BigFileUploadManager(Context context) {
        this.context = context;
    }

    /**
     * 该文件是否已在上传中（或排队中）。
     */
    public boolean isUploading(String fileMd5) {
        return uploadingIds.contains(fileMd5);
    }

    /**
     * 提交一个上传任务。
     */
    public void addUploadTask(final BigFileUploadTask task) {
        // add returns false when the id is already queued or running; the duplicate is not queued
        // and its listener gets an error on the UI thread instead.
        if (!uploadingIds.add(task.getId())) {
            Log.w(TAG, "【大文件上传】相同文件的任务已存在：" + task.getId());
            task.fireDuplicated();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user uid is looked up when the task starts running, not when it is
                    // submitted; with no local user an empty uid is sent.
                    RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
                    task.upload(localUser == null ? "" : localUser.getUser_uid());
                } finally {
                    // The finally frees the id after success, error, pause or exception, so the
                    // same file can be submitted again afterwards.
                    uploadingIds.remove(task.getId());
                }
            }
        });
    }

    public Observer getFileStatusChangedObserver() {
        return fileStatusChangedObserver;
    }

    public void setFileStatusChangedObserver(Observer fileStatusChangedObserver) {
        this.fileStatusChangedObserver = fileStatusChangedObserver;
    }
}
