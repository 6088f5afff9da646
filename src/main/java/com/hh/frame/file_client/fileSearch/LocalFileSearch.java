/*
 * Walks the local file system depth-first from the LocalFile's path and queues matching entries,
 * converted by LocalFile.toBaseFile, up to maxSize hits. run moves status from PREPARE to RUNNING
 * to DONE and records a failure in the LogBean. stopSearch sets a volatile flag that is checked
 * before each directory and entry.
 */
package com.hh.frame.file_client.fileSearch;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.base.LogBean;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.IFile;
import com.hh.frame.file_client.LocalFile;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;

class LocalFileSearch extends FileSearch {

	private LocalFile f;
	private String text;
	private JobStatus status;
	private String currentSearchDesc;
	private LogBean bean;
	private final LinkedBlockingQueue<BaseFile> blockingQueue;
	private volatile boolean isRecStop = false;
	private boolean caseSensitive;
	private boolean isContainsHideFiles;
	private int maxSize;
	/**
	 * Counts items accepted by the overridden put and is never lowered, so the cap applies to
	 * total hits even while consumers drain the queue.
	 */
	private int currentTotal;

	public LocalFileSearch(IFile f, String text, boolean caseSensitive, final boolean isContainsHideFiles, final int maxSize) {
		this.f = (LocalFile) f;
		this.text = text;
		this.status = JobStatus.PREPARE;
		this.bean = new LogBean();
		this.caseSensitive = caseSensitive;
		this.isContainsHideFiles = isContainsHideFiles;

		blockingQueue = new LinkedBlockingQueue<BaseFile>() {

			private static final long serialVersionUID = -7837578287047770633L;

			@Override
			public void put(BaseFile e) throws InterruptedException {
				if (currentTotal >= maxSize) {
					return;
				} else {
					super.put(e);
					currentTotal++;
				}
			}
		};
		this.maxSize = maxSize;
	}

	@Override
	public void run() {
		this.status = JobStatus.RUNNING;
		try {
			search();
		} catch (Exception e) {
			bean.addErr(e);
		} finally {
			this.status = JobStatus.DONE;
		}
	}

	public LinkedBlockingQueue<BaseFile> getSearchResult() {
		return blockingQueue;
	}

	private void search() throws Exception {
		if (StringUtils.isBlank(text)) {
			text = "";
		}
		blockingQueue.clear();
		// When the client's path is a single backslash, each root from File.listRoots is walked in
		// turn instead of a single directory.
		if (f.getPath().equals("\\")) {
			File[] fs = File.listRoots();
			for (File s : fs) {
				findFileList(text, caseSensitive, s, blockingQueue, maxSize);
			}
		} else {
			findFileList(text, caseSensitive, new File(f.getPath()), blockingQueue, maxSize);
		}
	}

	private void findFileList(String pattern, boolean caseSensitive, File dir, LinkedBlockingQueue<BaseFile> bs, int maxSize) throws InterruptedException {
		if (isRecStop) {
			return;
		}
		// listFiles returns null for a non-directory or on an I/O error, and that branch is then
		// skipped silently.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		if (currentTotal >= maxSize) {
			return;
		}

		for (File file : files) {
			if (isRecStop) {
				return;
			}
			this.currentSearchDesc = file.getAbsolutePath();
			if (FileSearchUtil.isMatch(pattern, caseSensitive, file.getName())) {
				// 超过数量大小，停止文件查找
				if (bs.size() >= maxSize) {
					return;
				}
				if (!this.isContainsHideFiles) {
					// File.isHidden follows platform rules: a leading dot on Unix-like systems,
					// the hidden attribute on Windows.
					if (!file.isHidden()) {
						bs.put(f.toBaseFile(file));
					}
				} else {
					bs.put(f.toBaseFile(file));
				}
			}
			if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
				// Links to directories are not followed, so a link to an ancestor makes no cycle.
				findFileList(pattern, caseSensitive, file, bs, maxSize);
			}
		}

	}

	@Override
	public JobStatus getJobStatus() {
		return this.status;
	}

	@Override
	public String getCurrentSearchDesc() {
		return this.currentSearchDesc;
	}

	@Override
	public LogBean getLogBean() {
		return this.bean;
	}

	@Override
	public void stopSearch() {
		this.isRecStop = true;
	}

}
