// Stand-in for the maker's framework class com.eva.epc.common.file.FileHelper, written from this app's calls.
package com.eva.epc.common.file;

/**
 * 文件名小工具。
 */
public class FileHelper
{
	/**
	 * 取文件扩展名（不含点），如"a/b.pdf"得"pdf"；没有扩展名时返回null。
	 */
	public static String getFileExName(String fileName)
	{
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		if (dot <= slash || dot == fileName.length() - 1)
			return null;
		return fileName.substring(dot + 1);
	}
}
