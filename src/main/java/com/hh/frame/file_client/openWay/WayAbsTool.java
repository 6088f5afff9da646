/*
 * Base for file-opening tools; its constructor calls the subclass hooks that fill typeList and
 * appName before any subclass field initializers run.
 */
package com.hh.frame.file_client.openWay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class WayAbsTool {

	protected String appName;
	protected List<String> typeList = new ArrayList<>();

	public WayAbsTool() {
		setTypeList();
		setAppName();
	}

	public String getAppName() {
		return this.appName;
	}

	public abstract void openFile(File file) throws Exception;

	protected abstract void setTypeList();

	protected abstract void setAppName();
}
