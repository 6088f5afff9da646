/*
 * Walks a remote SFTP tree depth-first from the client's current path and queues entries whose
 * names match the search text, up to maxSize hits. run moves status from PREPARE to RUNNING to
 * DONE and records a failure in the LogBean. Listing goes through SFtpFile.ls under the client's
 * monitor, and each call rebuilds that client's dirMap, so after a search it describes the last
 * directory visited.
 */
package com.hh.frame.file_client.fileSearch;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.base.LogBean;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.IFile;
import com.hh.frame.file_client.SFtpFile;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;

class SftpFileSearch extends FileSearch {

	private SFtpFile f;
	private String text;
	private JobStatus status;
	private String currentSearchDesc;
	private LogBean bean;
	private final LinkedBlockingQueue<BaseFile> blockingQueue;
	/**
	 * Set by stopSearch and checked before each directory and each entry of the walk.
	 */
	private boolean isRecStop = false;
	private boolean caseSensitive;
	private boolean isContainsHideFiles;
	private int maxSize;
	/**
	 * Counts items accepted by the overridden put and is never lowered, so draining the queue does
	 * not lift the cap.
	 */
	private int currentTotal;

	public SftpFileSearch(IFile f, String text, boolean caseSensitive, final boolean isContainsHideFiles, final int maxSize) {
		this.f = (SFtpFile) f;
		this.text = text;
		this.status = JobStatus.PREPARE;
		this.bean = new LogBean();
		this.caseSensitive = caseSensitive;
		this.isContainsHideFiles = isContainsHideFiles;
		blockingQueue = new LinkedBlockingQueue<BaseFile>() {
			private static final long serialVersionUID = 1L;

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
			e.printStackTrace();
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
		this.findFileList(f.getPath(), text, caseSensitive, f, blockingQueue, maxSize);
	}

	private void findFileList(String path, String pattern, boolean caseSensitive, SFtpFile f, LinkedBlockingQueue<BaseFile> bs, int maxSize) throws Exception {
		if (isRecStop) {
			return;
		}
		// The lock is reentrant, so the recursive calls below keep holding it, and nothing else
		// synchronized on the client runs until the top-level call returns.
		synchronized (f) {
			List<BaseFile> files = f.ls(path);
			if (files == null) {
				return;
			}
			// Stops before looping once an earlier directory has already filled the cap.
			if (currentTotal >= maxSize) {
				return;
			}

			for (BaseFile file : files) {
				if (isRecStop) {
					return;
				}
				this.currentSearchDesc = file.getAbsolutePath();
				if (FileSearchUtil.isMatch(pattern, caseSensitive, file.getName())) {
					// 超过数量大小，停止文件查找
					if (currentTotal >= maxSize) {
						return;
					}
					// SFtpFile.ls already omits dot-named entries, so with either flag value none
					// reach this check.
					if (!this.isContainsHideFiles) {
						if (!file.getName().startsWith(".")) {
							bs.put(file);
						}
					} else {
						bs.put(file);
					}
				}
				// SFtpFile.ls drops links, so this recursion never follows a symbolic link. A
				// failure in one subdirectory is printed and the walk moves on to the next entry.
				if (file.isDir()) {
					try {
						findFileList(file.getAbsolutePath(), pattern, caseSensitive, f, bs, maxSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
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
