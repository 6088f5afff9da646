package com.hh.frame.ssh.jsch;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

/**
 * One SSH session, logged in with a password; the host key is not checked. Each call below opens
 * its own channel and closes it again, except getChannelSftp, whose caller disconnects it.
 */
public class JschExecTool {

	private final String host;
	private final String user;
	private final String pass;
	private final int port;
	// connect timeout in ms, 0 for none
	private final int timeout;
	private Session session;

	/**
	 * Lets withSftp run a single SFTP step that may throw SftpException.
	 */
	private interface SftpCall<T> {
		T call(ChannelSftp channel) throws SftpException;
	}

	public JschExecTool(String host, String user, String pass, int port, int timeout) {
		this.host = host;
		this.user = user;
		this.pass = pass;
		this.port = port;
		this.timeout = timeout;
	}

	/**
	 * Must run before any other call, since session stays null until then.
	 */
	public void connect() throws Exception {
		session = new JSch().getSession(user, host, port);
		session.setPassword(pass);
		session.setConfig("StrictHostKeyChecking", "no");
		// an unclosed session must not keep the JVM alive
		session.setDaemonThread(true);
		session.connect(timeout);
	}

	public boolean isConnected() {
		// False before connect as well as after close.
		return session != null && session.isConnected();
	}

	public void close() {
		session.disconnect();
	}

	public ChannelSftp getChannelSftp() throws Exception {
		// The caller owns the returned channel and must disconnect it; the session stays open
		// either way.
		ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
		channel.connect(timeout);
		return channel;
	}

	private <T> T withSftp(SftpCall<T> call) throws Exception {
		ChannelSftp channel = getChannelSftp();
		try {
			return call.call(channel);
		} finally {
			// Runs even when the call throws, so channels do not pile up on the session.
			channel.disconnect();
		}
	}

	/**
	 * Gives null when the path can't be listed.
	 */
	public Vector<ChannelSftp.LsEntry> ls(final String path) throws Exception {
		// Every listing failure, including a missing path, becomes null; only opening the channel
		// can still throw.
		return withSftp(c -> {
			try {
				return c.ls(path);
			} catch (SftpException | RuntimeException e) {
				return null;
			}
		});
	}

	/**
	 * Gives null when nothing is at the path; a link is described, not followed.
	 */
	public SftpATTRS lstat(final String path) throws Exception {
		return withSftp(c -> {
			try {
				return c.lstat(path);
			} catch (SftpException e) {
				// Only a missing path becomes null; other SFTP errors, such as denied access, are
				// passed on.
				if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
					return null;
				}
				throw e;
			}
		});
	}

	public boolean isDir(String path) throws Exception {
		SftpATTRS attrs = lstat(path);
		// Because lstat does not follow links, a link to a directory gives false.
		return attrs != null && attrs.isDir();
	}

	public void rename(final String oldPath, final String newPath) throws Exception {
		withSftp(c -> {
			c.rename(oldPath, newPath);
			return null;
		});
	}

	public void mkDir(final String path) throws Exception {
		withSftp(c -> {
			// SFTP errors, such as an existing or unreachable path, are passed on.
			c.mkdir(path);
			return null;
		});
	}

	/**
	 * Runs the script through an exec channel, waits for its end and gives all of its standard
	 * output and standard error.
	 */
	public JschMessage run(String script) throws Exception {
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		try {
			// Streams are set before connect so that output written early is captured too.
			channel.setCommand(script);
			channel.setOutputStream(out);
			channel.setErrStream(err);
			channel.connect(timeout);
			// Polls every 20 ms with no time limit, so a command that never exits keeps this call
			// waiting.
			while (!channel.isClosed()) {
				Thread.sleep(20);
			}
		} finally {
			channel.disconnect();
		}
		// Decoded as UTF-8; "echo out" followed by "echo err >&2" gives "out\n" and "err\n".
		return new JschMessage(new String(out.toByteArray(), StandardCharsets.UTF_8),
				new String(err.toByteArray(), StandardCharsets.UTF_8));
	}
}
