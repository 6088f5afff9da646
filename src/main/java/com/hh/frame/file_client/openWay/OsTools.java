/*
 * Opens a file with a chosen executable path or, when none is set, with the desktop's default
 * handler; it lists no extensions of its own.
 */
package com.hh.frame.file_client.openWay;

import com.hh.frame.file_client.HHFileUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class OsTools extends WayAbsTool {

	private String appPath = "";

	public String getAppPath() {
		return appPath;
	}

	/**
	 * The app name becomes the last backslash-separated segment, so "C:\Apps\edit.exe" gives
	 * "edit.exe". A blank path is ignored.
	 */
	public void setAppPath(String appPath) {
		if (StringUtils.isNotBlank(appPath)) {
			String[] parts = appPath.split("\\\\");
			this.appName = parts[parts.length - 1];
			this.appPath = appPath;
		}
	}

	@Override
	public void openFile(File file) throws Exception {
		if (StringUtils.isNotBlank(this.appPath)) {
			HHFileUtil.exeOpenFile(this.appPath, file.getPath());
		} else {
			HHFileUtil.deskOpenFile(file.getPath());
		}
	}

	@Override
	public void setTypeList() {

	}

	@Override
	protected void setAppName() {
		this.appName = "系统默认程序";
	}
}
