package com.hh.frame.file_client;

/**
 * Base of the IFile implementations that reach a server with host, port and credentials.
 */
public abstract class PkgServerFile implements IFile {

	/**
	 * Protected and kept after login, so a subclass can log in again with the same values.
	 */
	protected String host;
	protected int port;
	protected String user;
	protected String pass;

	public PkgServerFile(String host, int port, String user, String pass) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = pass;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}

	/**
	 * The tests call this after close to bring the same object back into use.
	 */
	public abstract void reConnect() throws Exception;

	/**
	 * Gives the path with '/' separators only, unquoted: "a\\b//c" gives "a/b/c".
	 */
	public String getFormatePath(String path) {
		// Backslashes become '/' before runs collapse, so "a\\/b" becomes "a//b" and then "a/b".
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}
}
