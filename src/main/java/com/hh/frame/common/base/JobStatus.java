package com.hh.frame.common.base;

/**
 * State of a background job such as a file search.
 */
public enum JobStatus {
	/**
	 * A search is in PREPARE before its thread runs and in DONE after, as the search tests check.
	 */
	PREPARE, RUNNING, DONE
}
