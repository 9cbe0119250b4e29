// Stand-in for the maker's framework class com.eva.framework.dto.LoginInfo2, written from this app's calls.
package com.eva.framework.dto;

/**
 * 登陆时提交给服务端的信息。
 */
public class LoginInfo2
{
	private String loginName = null;
	private String loginPsw = null;
	private String clientVersion = null;
	private String deviceInfo = null;
	private String osType = null;

	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}

	public String getLoginPsw()
	{
		return loginPsw;
	}

	public void setLoginPsw(String loginPsw)
	{
		this.loginPsw = loginPsw;
	}

	public String getClientVersion()
	{
		return clientVersion;
	}

	public void setClientVersion(String clientVersion)
	{
		this.clientVersion = clientVersion;
	}

	public String getDeviceInfo()
	{
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	public String getOsType()
	{
		return osType;
	}

	public void setOsType(String osType)
	{
		this.osType = osType;
	}
}
