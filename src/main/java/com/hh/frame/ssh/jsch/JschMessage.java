package com.hh.frame.ssh.jsch;

/**
 * The standard output and standard error of one script run by JschExecTool.run.
 */
public class JschMessage {

	/**
	 * Either may be empty; both are filled only after the command has ended.
	 */
	private final String outMsg;
	private final String errMsg;

	public JschMessage(String outMsg, String errMsg) {
		this.outMsg = outMsg;
		this.errMsg = errMsg;
	}

	public String getOutMsg() {
		return outMsg;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
