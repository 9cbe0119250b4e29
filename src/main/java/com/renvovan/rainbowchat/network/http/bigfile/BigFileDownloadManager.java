/*
 * Manages one large-file download at a time and reports its life cycle to a single observer, keyed
 * by the file's md5. startTask first cancels any running task, stores the file details, builds the
 * download URL and runs a DownloadAsyncRoot whose callbacks move fileStatus and forward events.
 * pauseTask and cancelTask stop a running task, and cancel also clears the stored details.
 * fileStatus starts as null, so before the first start neither isDownloading nor isPause is true.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;
import android.util.Log;

import com.eva.android.HttpBigFileDownloadHelper;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.ReceivedFileHelper;

public class BigFileDownloadManager {
    /**
     * fileStatus becomes FILE_DOWNLOADING when the task starts and FILE_COMPLETE on success. It
     * becomes FILE_DOWNLOAD_PAUSE after a pause or a failure, and FILE_NOT_COMPLETE after any
     * cancel.
     */
    public enum FileStatus {
        FILE_COMPLETE, // 文件下载已完成
        FILE_DOWNLOADING, // 文件下载中
        FILE_DOWNLOAD_PAUSE, // 文件下载暂停
        FILE_NOT_COMPLETE // 文件下载没有完成
    }

    private static final String TAG = BigFileDownloadManager.class.getSimpleName();
    private Context context = null;

    // 调用该类的对象通过实现此抽象类的子类来实现以下方法的具体业务 .
    public static abstract class BigFileDownloadObserver {
        protected abstract void onPreExecute(String fileMD5Identify);

        protected abstract void onProgressUpdate(String fileMD5Identify, Integer... values);

        protected abstract void onPostExecute_onException(String fileMD5Identify, Exception e);

        protected abstract void onPostExecute_onSucess(String fileMD5Identify, String savedFileAbsPath);

        protected abstract void onPause(String fileMD5Identify);

        protected abstract void onCancel(String fileMD5Identify);

    }

    /**
     * Only one observer is kept: setDownloadObserver replaces it, and every notification is
     * skipped while it is null.
     */
    private BigFileDownloadObserver downloadObserver = null;

    private FileStatus fileStatus = null;

    /**
     * 本次下载业务所对应的文件名.
     */
    private String fileName = null;
    /**
     * 文件存储路径.
     */
    private String fileDir = null;
    /**
     * 将接收文件文息的md5码（用来作为唯一文件标识）
     */
    private String fileMd5 = null;
    /**
     * 文件的字节长度
     */
    private long fileLength = 0;

    /**
     * This is set by startTask. It is set to null by a cancel or pause that found it running, and
     * it is left in place after success.
     */
    private HttpBigFileDownloadHelper.DownloadAsyncRoot downloadTask = null;

    public BigFileDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * 开始一个大任务下载。
     *
     * @param bigFileMd5  大文件identify（md5值）
     * @param big_file_id 文件id
     * @param dirPath     保存到指定文件的目录
     * @param fileName    保存到指定文件的文件名（不含目录部分）
     * @param afileLength 要下载文件的长度
     */
    public void startTask(String bigFileMd5, long big_file_id, String dirPath, String fileName,
                          long afileLength) {
        // 【对新的下载任务请求的处理】因新任务的开始，可肯定需要先终止旧的下载任务
        cancelTask(true);

        // The cancelTask(true) call above runs first. So the observer gets onCancel with the
        // previous md5, which is null if nothing was started, before these fields take the new
        // file's values.
        this.fileMd5 = bigFileMd5;
        this.fileDir = dirPath;
        this.fileName = fileName;
        this.fileLength = afileLength;

        String downloadUrl = ReceivedFileHelper.getBigFileDownloadURL(context, this.fileMd5, big_file_id);

        Log.d(TAG, "[大文件下载管理器]马上开始从" + downloadUrl + "下载文件数据了。。。。。。。。");
        printDebug();

        // 创建新的下载对象
        this.downloadTask = new HttpBigFileDownloadHelper.DownloadAsyncRoot(this.context
                , downloadUrl, this.fileDir, fileName, this.fileLength) {
            // Holds the last progress value passed on. It is reset to -1 in onPreExecute so that
            // the first update always gets through.
            private int oldProgress = -1;

            @Override
            protected void onPreExecute() {
                Log.d(TAG, "[大文件下载管理器] onPreExecute -------------");
                printDebug();

                this.oldProgress = -1;
                fileStatus = FileStatus.FILE_DOWNLOADING;

                if (downloadObserver != null)
                    downloadObserver.onPreExecute(fileMd5);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // 进度有变化时才更新
                if (values[0] != this.oldProgress) {
                    // Repeated values are dropped: updates 5, 5, 6 reach the observer as 5 and 6
                    // only.
                    Log.d(TAG, "[大文件下载管理器] onProgressUpdate(" + values[0] + ") -------------");

                    // 再更新界面
                    if (downloadObserver != null)
                        downloadObserver.onProgressUpdate(fileMd5, values);

                    // 最后刷新当前已更新的进度记录 
                    this.oldProgress = values[0];
                }
            }

            @Override
            protected void onPostExecute_onException(Exception e) {
                // A failure is handled as a pause. The observer hears onPause first and then
                // onPostExecute_onException, the status ends as FILE_DOWNLOAD_PAUSE, and the file
                // details are kept.
                Log.e(TAG, "[大文件下载管理器] onPostExecute_onException -------------", e);
                printDebug();

                // 先把当前任务暂停 
                pauseTask();

                // 界面也需要处理 
                if (downloadObserver != null)
                    downloadObserver.onPostExecute_onException(fileMd5, e);
            }

            @Override
            protected void onPostExecute_onSucess(String filename) {
                Log.i(TAG, "[大文件下载管理器] onPostExecute_onSucess(" + filename + ") -------------");
                printDebug();

                // Success does not clear downloadTask or the file details, so isCurrentFile still
                // matches this md5 afterwards.
                fileStatus = FileStatus.FILE_COMPLETE;

                if (downloadObserver != null)
                    downloadObserver.onPostExecute_onSucess(fileMd5, filename);
            }
        };

        this.downloadTask.execute();
    }

    /**
     * 取消下载。
     *
     */
    public void cancelTask(boolean notifyUI) {
        Log.d(TAG, "[大文件下载管理器] cancelTask()已被调用。。");
        printDebug();
        String md5 = this.fileMd5;

        //如果下载任务正在下载或正在等待
        if (this.downloadTask != null
                && !this.downloadTask.isComplete()
                && !this.downloadTask.isCancelled()) {
            // Only a task that is neither complete nor cancelled is stopped, and only then are the
            // file details wiped as well.
            this.downloadTask.cancel(true);
            this.downloadTask = null;

            // 释放之前的文件相关信息变量
            this.fileName = null;
            this.fileDir = null;
            this.fileMd5 = null;
            this.fileLength = 0;

            Log.i(TAG, "[大文件下载管理器] cancelTask()成功【OK】");
        }

        // This is set whether or not a task was running. So a cancel after success turns
        // FILE_COMPLETE into FILE_NOT_COMPLETE.
        this.fileStatus = FileStatus.FILE_NOT_COMPLETE;

        // onCancel receives the md5 of the file as it was before the fields were cleared.
        if (notifyUI) {
            // 通知界面
            if (this.downloadObserver != null)
                this.downloadObserver.onCancel(md5);
        }
    }

    /**
     * 暂停下载。
     *
     */
    public void pauseTask() {
        Log.d(TAG, "[大文件下载管理器] pauseTask()已被调用。。");
        printDebug();

        //如果下载任务正在下载或正在等待
        if (this.downloadTask != null
                && !this.downloadTask.isComplete()
                && !this.downloadTask.isCancelled()) {
            // Unlike cancel, pause keeps the file name, directory, md5 and length, so onPause and
            // isCurrentFile still see this file.
            this.downloadTask.cancel(true);
            this.downloadTask = null;

            Log.i(TAG, "[大文件下载管理器] pauseTask()成功【OK】");
        }

        // The status is set and onPause is sent even when no task was running.
        this.fileStatus = FileStatus.FILE_DOWNLOAD_PAUSE;

        // 通知界面
        if (this.downloadObserver != null)
            this.downloadObserver.onPause(fileMd5);
    }

    /**
     * @return true表示任务正在进行中, false表示未开始或者暂停了
     */
    public boolean isDownloading() {
        return fileStatus == FileStatus.FILE_DOWNLOADING;
    }

    /**
     * true表示任务已被暂停，false表示未开始或者正在进行中.
     */
    public boolean isPause() {
        return this.fileStatus == FileStatus.FILE_DOWNLOAD_PAUSE;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    /**
     * 判断本实例当前管理的下载任务是否为md5对应的任务（不区分大小写）.
     */
    public boolean isCurrentFile(String md5) {
        // The comparison ignores case, so "AB12" matches "ab12". A null on either side gives
        // false.
        return this.fileMd5 != null && md5 != null && this.fileMd5.toLowerCase().equals(md5.toLowerCase());
    }

    public void setDownloadObserver(BigFileDownloadObserver downloadObserver) {
        this.downloadObserver = downloadObserver;
    }

    public String getFileName() {
        return fileName;
    }

    public void printDebug() {
        Log.w(TAG, "[大文件下载管理器] [fileStatus=" + fileStatus + ", isDownloading?" + isDownloading() + "]" +
                "fileName=" + fileName + ", fileDir=" + fileDir + ", fileMd5=" + fileMd5 + ", fileLen=" + fileLength);
    }
}
