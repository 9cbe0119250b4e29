package com.renvovan.rainbowchat.network.http.bigfile;

/**
 * 大文件上传任务的回调（均在UI线程中调用）。
 * chunk为下一个要上传的块序号（从1开始），即chunk-1块已上传完成；chunks为总块数。
 */
public interface BigFileUploadTaskListener {
    /** 上传中，progress为0~100 */
    void onUploading(String fileName, String fileMd5, String filePath, int progress, int chunk, int chunks);

    /** 上传完成 */
    void onUploadSuccess(String fileName, String fileMd5, String filePath, int chunk, int chunks);

    /** 上传失败，errorCode为HTTP应答码，-1表示网络或读文件出错 */
    void onError(String fileName, String fileMd5, String filePath, int errorCode, int chunk, int chunks);

    /** 上传被中断（暂停），可从chunk块续传 */
    void onPause(String fileName, String fileMd5, String filePath, int chunk, int chunks);
}
