// Stand-in of Baidu's autoupdate SDK's AppUpdateInfo, written for this project: the newer
// release that BDAutoUpdateSDK.cpUpdateCheck offers (as published by a test).
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
	private final String appSname;
	private final String appVersionName;
	private final String appUrl;
	private final long appSize;
	private final String appChangeLog;

	AppUpdateInfo(String appSname, String appVersionName, String appUrl, long appSize,
			String appChangeLog) {
		this.appSname = appSname;
		this.appVersionName = appVersionName;
		this.appUrl = appUrl;
		this.appSize = appSize;
		this.appChangeLog = appChangeLog;
	}

	/** 应用名称 */
	public String getAppSname() {
		return appSname;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	/** 安装包下载地址 */
	public String getAppUrl() {
		return appUrl;
	}

	/** 安装包大小 (字节) */
	public long getAppSize() {
		return appSize;
	}

	public String getAppChangeLog() {
		return appChangeLog;
	}
}
