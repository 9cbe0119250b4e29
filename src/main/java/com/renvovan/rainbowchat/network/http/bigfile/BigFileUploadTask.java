/*
 * Uploads one file in 1 MB chunks by POSTing each chunk's bytes to the upload URL with uid, md5,
 * name, chunk and chunk-count query parameters. It starts from a given chunk so an interrupted
 * upload can resume, and stops at the first failed chunk. Any reply other than "1" counts as
 * failure. Each outcome is posted to the listener on the main thread. Instances are built only
 * through the Builder, and upload runs on the manager's worker thread.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一个大文件的分块上传任务：从起始块开始逐块POST到上传接口，
 * 进度、完成、失败、中断均通过listener在UI线程回调。用{@link Builder}构建。
 */
public class BigFileUploadTask {
    private static final String TAG = BigFileUploadTask.class.getSimpleName();

    /** 每块的字节数 */
    public static final int CHUNK_SIZE = 1024 * 1024;

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whatever thread
     * upload runs on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String fileName;
    /** 任务id（即文件md5） */
    private String id;
    /** 上传接口地址 */
    private String url;
    private String filePath;
    /** 起始块序号（从1开始，断点续传时为服务端给出的块序号） */
    private int chunck = 1;
    private String fileMd5;
    private BigFileUploadTaskListener listener;

    /**
     * Private so only the Builder creates tasks; fields the Builder never sets stay null, and the
     * start chunk defaults to 1.
     */
    private BigFileUploadTask() {
    }

    public String getId() {
        return id;
    }

    /**
     * 在后台线程中执行上传（由BigFileUploadManager调用）。
     */
    void upload(String userUid) {
        File file = new File(filePath);
        // Ceiling division, e.g. a 2,500,000-byte file gives (2500000 + 1048575) / 1048576 = 3
        // chunks; an empty file gives 0.
        final int chunks = (int) ((file.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
        // A local copy leaves the configured start chunk unchanged and lets the catch report which
        // chunk was in progress.
        int chunk = chunck;
        HttpUrl base = HttpUrl.parse(url);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] buf = new byte[CHUNK_SIZE];
            // If the start chunk is beyond chunks, as with an empty file, the loop never runs and
            // success fires at once.
            for (; chunk <= chunks; chunk++) {
                // 线程被中断时视为暂停
                if (Thread.currentThread().isInterrupted()) {
                    firePause(chunk, chunks);
                    return;
                }
                // Chunks are 1-based, so chunk 3 starts at byte 2097152; the long cast keeps
                // offsets past 2 GB from overflowing int.
                raf.seek((long) (chunk - 1) * CHUNK_SIZE);
                // Only the last chunk is shorter, e.g. chunk 3 of the 2,500,000-byte file reads
                // 2500000 - 2097152 = 402848 bytes.
                int len = raf.read(buf, 0, (int) Math.min(CHUNK_SIZE, file.length() - (long) (chunk - 1) * CHUNK_SIZE));
                HttpUrl chunkUrl = base.newBuilder()
                        .addQueryParameter("user_uid", userUid)
                        .addQueryParameter("file_md5", fileMd5)
                        .addQueryParameter("file_name", fileName)
                        .addQueryParameter("chunk", String.valueOf(chunk))
                        .addQueryParameter("chunks", String.valueOf(chunks))
                        .build();
                Request request = new Request.Builder().url(chunkUrl)
                        .post(RequestBody.create(MediaType.parse("application/octet-stream"), buf, 0, len))
                        .build();
                Response response = client.newCall(request).execute();
                String ret = response.body().string();
                response.close();
                // An HTTP-successful reply whose trimmed body is not "1" is reported with error
                // code -1 rather than the status code.
                if (!response.isSuccessful() || !"1".equals(ret.trim())) {
                    Log.w(TAG, "【大文件上传】第" + chunk + "/" + chunks + "块上传失败，应答码：" + response.code() + "，" + fileName);
                    fireError(response.isSuccessful() ? -1 : response.code(), chunk, chunks);
                    return;
                }
                // Progress is the whole-percent share of chunks done, e.g. chunk 2 of 3 gives 200
                // / 3 = 66; the next chunk number is passed as the resume point.
                fireUploading((chunk * 100) / chunks, chunk + 1, chunks);
            }
            // After the loop, chunk equals chunks + 1, or the start chunk if the loop never ran.
            fireSuccess(chunk, chunks);
        } catch (Exception e) {
            Log.w(TAG, "【大文件上传】上传出错：" + fileName + "，" + e.getMessage());
            // Reports the chunk that was being read or sent when the exception occurred.
            fireError(-1, chunk, chunks);
        }
    }

    /** 重复的任务（同一md5已在上传中） */
    void fireDuplicated() {
        // chunk and chunks of -1 mark that no upload was attempted.
        fireError(-1, -1, -1);
    }

    private void fireUploading(final int progress, final int chunk, final int chunks) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploading(fileName, fileMd5, filePath, progress, chunk, chunks);
            }
        });
    }

    private void fireSuccess(final int chunk, final int chunks) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadSuccess(fileName, fileMd5, filePath, chunk, chunks);
            }
        });
    }

    private void fireError(final int errorCode, final int chunk, final int chunks) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(fileName, fileMd5, filePath, errorCode, chunk, chunks);
            }
        });
    }

    private void firePause(final int chunk, final int chunks) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPause(fileName, fileMd5, filePath, chunk, chunks);
            }
        });
    }

    /**
     * build returns the same instance each time, so setter calls after build change the
     * already-built task.
     */
    public static class Builder {
        private final BigFileUploadTask task = new BigFileUploadTask();

        public Builder setFileName(String fileName) {
            task.fileName = fileName;
            return this;
        }

        public Builder setId(String id) {
            task.id = id;
            return this;
        }

        public Builder setUrl(String url) {
            task.url = url;
            return this;
        }

        public Builder setFilePath(String filePath) {
            task.filePath = filePath;
            return this;
        }

        public Builder setChunck(int chunck) {
            task.chunck = chunck;
            return this;
        }

        public Builder setFileMd5(String fileMd5) {
            task.fileMd5 = fileMd5;
            return this;
        }

        public Builder setListener(BigFileUploadTaskListener listener) {
            task.listener = listener;
            return this;
        }

        public BigFileUploadTask build() {
            return task;
        }
    }
}
