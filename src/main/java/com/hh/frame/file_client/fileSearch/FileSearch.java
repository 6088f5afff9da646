/*
 * Declares background file-name searches that run as a Runnable and publish matches to a blocking
 * queue, plus a factory that picks the implementation from the IFile's type. Callers start the
 * returned object on a thread, poll getSearchResult, getJobStatus and getCurrentSearchDesc for
 * progress, and call stopSearch to end it early.
 */
package com.hh.frame.file_client.fileSearch;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.base.LogBean;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.IFile;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class FileSearch implements java.lang.Runnable {
	public abstract LinkedBlockingQueue<BaseFile> getSearchResult();

	public abstract String getCurrentSearchDesc();

	public abstract JobStatus getJobStatus();

	public abstract LogBean getLogBean();

	public abstract void stopSearch();

	/**
	 * Passing Integer.MAX_VALUE as maxSize leaves the number of results effectively unbounded.
	 */
	public static FileSearch getSearchTool(IFile f, String searchText, boolean caseSensitive, boolean isContainsHideFiles) {
		return getSearchTool(f, searchText, caseSensitive, isContainsHideFiles, Integer.MAX_VALUE);
	}

	public static FileSearch getSearchTool(IFile f, String searchText, boolean caseSensitive, boolean isContainsHideFiles, int maxSize) {
		// Returns null when the type is none of local, sftp or ftp. Each implementation casts f to
		// its own client class, so the type must match the object.
		switch (f.getType()) {
		case local:
			return new LocalFileSearch(f, searchText, caseSensitive, isContainsHideFiles, maxSize);
		case sftp:
			return new SftpFileSearch(f, searchText, caseSensitive, isContainsHideFiles, maxSize);
		case ftp:
			return new FtpFileSearch(f, searchText, caseSensitive, isContainsHideFiles, maxSize);
		}
		return null;
	}
}
