/*
 * Immutable record of one file message's name, MD5, byte length and local full path. The
 * constructor sets all four values and there are no setters, so every value is fixed once the
 * object is built.
 */
package com.renvovan.rainbowchat.logic.chat_friend.meta;

/**
 * 文件消息的文件信息（以JSON形式作为文件消息的内容发送，也是文件消息在聊天列表中的内容）。
 */
public class FileMeta
{
	/** 文件名 */
	private String fileName;
	/** 文件的md5码（作为文件ID） */
	private String fileMd5;
	/** 文件的字节长度 */
	private long fileLength;
	/** 文件在本地的完整路径 */
	private String filePath;

	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath)
	{
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFileMd5()
	{
		return fileMd5;
	}

	public long getFileLength()
	{
		return fileLength;
	}

	public String getFilePath()
	{
		return filePath;
	}
}
