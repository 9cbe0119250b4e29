// Stand-in for the maker's framework class com.eva.framework.dto.DataFromServer, written from this app's calls.
package com.eva.framework.dto;

/**
 * 服务端调用结果：是否成功 + 返回值（成功时为服务端返回的数据，失败时为错误说明）。
 */
public class DataFromServer
{
	private boolean success = false;
	private Object returnValue = null;

	/** 一个默认的失败结果（无返回值）。 */
	public static DataFromServer createDefaultFailed()
	{
		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(false);
		return dfs;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}
}
