package com.hh.frame.common.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the errors a background job met, for its caller to read.
 */
public class LogBean {

	/**
	 * Copy-on-write, so a caller can read while the job thread still adds without a
	 * ConcurrentModificationException.
	 */
	private final List<Exception> errs = new CopyOnWriteArrayList<>();

	public void addErr(Exception e) {
		errs.add(e);
	}

	public List<Exception> getErrs() {
		return errs;
	}
}
