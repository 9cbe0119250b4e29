/*
 * Carries the server's update answer. It has getters but no setters, so this class never writes
 * the fields; needUpdate starts as false and the others as zero or null.
 */
package com.renvovan.rainbowchat.common.dto;

/**
 * 服务端返回的客户端版本更新信息（登陆和检查更新时返回）。
 */
public class AutoUpdateInfoFromServer
{
	/** 是否需要更新 */
	private boolean needUpdate = false;
	/** 最新版本号（versionCode） */
	private int latestClientAPKVercionCode;
	/** 最新版APK文件大小（字节） */
	private long latestClientAPKFileSize;
	/** 最新版APK下载地址 */
	private String latestClientAPKURL;

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public int getLatestClientAPKVercionCode() {
		return latestClientAPKVercionCode;
	}

	public long getLatestClientAPKFileSize() {
		return latestClientAPKFileSize;
	}

	public String getLatestClientAPKURL() {
		return latestClientAPKURL;
	}
}
