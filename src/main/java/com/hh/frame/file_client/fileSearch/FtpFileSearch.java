/*
 * Walks an FTP tree depth-first from the client's current path and puts each entry whose name
 * matches the search text into a queue capped at maxSize. run moves status from PREPARE to RUNNING
 * to DONE and records any failure in the LogBean. stopSearch sets a volatile flag that the walk
 * checks before each directory and entry. All listing happens while holding the FtpFile's monitor,
 * so other code that synchronizes on the same client waits until the whole walk returns.
 */
package com.hh.frame.file_client.fileSearch;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.common.base.LogBean;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.FtpFile;
import com.hh.frame.file_client.IFile;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;

class FtpFileSearch extends FileSearch {

	private FtpFile f;
	private String text;
	private JobStatus status;
	private String currentSearchDesc;
	private LogBean bean;
	private LinkedBlockingQueue<BaseFile> blockingQueue;
	private volatile boolean isRecStop = false;
	private boolean caseSensitive;
	private boolean isContainsHideFiles;
	private int maxSize;
	/**
	 * Counts every item the queue accepted. Taking items from the queue does not lower it, so the
	 * cap limits total hits, not queue length.
	 */
	protected int currentTotal;

	public FtpFileSearch(IFile f, String text, boolean caseSensitive, boolean isContainsHideFiles, int maxSize) {
		this.f = (FtpFile) f;
		this.text = text;
		this.status = JobStatus.PREPARE;
		this.bean = new LogBean();
		this.caseSensitive = caseSensitive;
		this.isContainsHideFiles = isContainsHideFiles;
		// The put override drops items once currentTotal reaches maxSize, so the cap holds even
		// when put is called directly; currentTotal only counts accepted items.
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
			// A blank text becomes "", which FileSearchUtil turns into a pattern that matches
			// every name.
			text = "";
		}
		// Only the queued items are cleared. currentTotal keeps its value, so running the same
		// object again starts from the earlier count.
		blockingQueue.clear();
		this.findFileList(f.getPath(), text, caseSensitive, f, blockingQueue, maxSize);
	}

	private void findFileList(String path, String pattern, boolean caseSensitive, FtpFile f, LinkedBlockingQueue<BaseFile> bs, int maxSize) throws Exception {
		if (isRecStop) {
			return;
		}
		// Java monitors are reentrant, so the recursive calls below re-enter this block while the
		// outer call still holds the lock.
		synchronized (f) {
			System.out.println(path);
			List<BaseFile> files = f.ls(path);
			if (files == null) {
				return;
			}
			// Stops before looping once a sibling or child directory has already filled the cap.
			if (currentTotal >= maxSize) {
				return;
			}

			for (BaseFile file : files) {
				System.out.println(file.getAbsolutePath());
				if (isRecStop) {
					return;
				}
				this.currentSearchDesc = file.getAbsolutePath();
				if (FileSearchUtil.isMatch(pattern, caseSensitive, file.getName())) {
					// 超过数量大小，停止文件查找
					if (currentTotal >= maxSize) {
						return;
					}
					// Without hidden files, names starting with a dot are not queued, but their
					// directories are still descended into below.
					if (!this.isContainsHideFiles) {
						if (!file.getName().startsWith(".")) {
							bs.put(file);
						}
					} else {
						bs.put(file);
					}
				}
				if (file.isDir()) {
					// A failure inside one subdirectory is swallowed, so the walk continues with
					// the next entry.
					try {
						findFileList(file.getAbsolutePath(), pattern, caseSensitive, f, bs, maxSize);
					} catch (Exception e) {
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
