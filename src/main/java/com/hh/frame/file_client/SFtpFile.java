/*
 * Presents a remote directory tree over SFTP as BaseFile objects, handing all transport to a
 * JschExecTool that the constructor creates and, unless autoConnect is false, connects. The
 * current directory is held in path. cd sets it, and the getPath helpers set it lazily. The
 * private getPath overloads then turn bare names into absolute paths for rename, mkdir, delete and
 * lookups. ls rebuilds dirMap from each listing, so getChildFile can answer from the last listing
 * before it falls back to an lstat through toBaseFile. delete and getDirPath send shell commands
 * through tool.run and treat any error output as failure.
 */
package com.hh.frame.file_client;

import com.hh.frame.ssh.jsch.JschExecTool;
import com.hh.frame.ssh.jsch.JschMessage;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class SFtpFile extends PkgServerFile {
	private JschExecTool tool;
	private String path;
	/**
	 * Holds the entries of the most recent ls keyed by name. Each ls and each non-empty cd clears
	 * it, so it only ever describes one directory.
	 */
	private final HashMap<String, BaseFile> dirMap = new HashMap<String, BaseFile>();
	private static final String seperate = "/";
	@SuppressWarnings("unused")
	private static final String root = "/";
	@SuppressWarnings("unused")
	private static final String up = "..";
	@SuppressWarnings("unused")
	private static final String cur = ".";

	public SFtpFile(String host, int port, String user, String pass) throws Exception {
		this(host, port, user, pass, true);
	}

	public SFtpFile(String host, int port, String user, String pass, boolean autoConnect) throws Exception {
		super(host, port, user, pass);
		this.tool = new JschExecTool(host, user, pass, port, 0);
		if (autoConnect) {
			// With autoConnect false the tool stays unconnected until the caller connects it, for
			// example through reConnect.
			this.tool.connect();
		}

	}

	public JschExecTool getTool() {
		return this.tool;
	}

	public List<BaseFile> ls(String dirPath) throws Exception {
		Vector<?> v = this.tool.ls(dirPath);
		this.dirMap.clear();
		if (v != null) {
			List<BaseFile> fs = new ArrayList<BaseFile>();
			Iterator<?> it = v.iterator();
			while (it.hasNext()) {
				ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) it.next();
				// Links, sockets, FIFOs and block or character devices are skipped. toBaseFile
				// returns null for the same kinds, so a listing and a single lookup agree.
				if ((entry.getAttrs().isLink()) || (entry.getAttrs().isSock()) || (entry.getAttrs().isFifo())
						|| (entry.getAttrs().isBlk()) || (entry.getAttrs().isChr())) {
					continue;
				}
				// The leading-dot test also covers "." and "..", so the result never contains the
				// directory itself, its parent or dot-named entries.
				if (("..".equals(entry.getFilename())) || (entry.getFilename().startsWith(".")))
					continue;
				BaseFile file = new BaseFile(this);
				file.setName(entry.getFilename());
				file.setDir(entry.getAttrs().isDir());
				file.setSize(entry.getAttrs().getSize());
				file.setAbsolutePath(getPath(dirPath, entry.getFilename()));
				// The attribute times are seconds. Multiplying by 1000L makes the product a long,
				// so a value such as 1,700,000,000 seconds does not overflow int when turned into
				// milliseconds.
				file.setAccessTime(entry.getAttrs().getATime() * 1000L);
				// The modification time from the server is what gets stored as the create time.
				file.setCreateTime(entry.getAttrs().getMTime() * 1000L);
				file.setType(entry.getAttrs().isDir() ? BaseFile.fileType.dir : BaseFile.fileType.file);
				this.dirMap.put(file.getName(), file);
				file.setPermissionsString(entry.getAttrs().getPermissionsString());
				fs.add(file);
			}
			return fs;
		} else {
			throw new Exception("文件夹读取出错" + dirPath);
		}
	}

	public List<BaseFile> ls() throws Exception {
		return ls(getPath());
	}

	public void close() throws Exception {
		if (this.tool.isConnected()) {
			this.tool.close();
		}
	}

	/**
	 * An empty path only records the server's working directory. Otherwise ls runs before cd so an
	 * unreadable target fails first, and pwd turns a relative path into the absolute one kept in
	 * this.path. The channel is disconnected in finally, so later calls resolve names against
	 * this.path rather than channel state.
	 */
	public void cd(String path) throws Exception {
		ChannelSftp channelSftp = null;
		try {
			channelSftp = this.tool.getChannelSftp();
			if (StringUtils.isEmpty(path)) {
				this.path = channelSftp.pwd();
			} else {
				channelSftp.ls(path);
				channelSftp.cd(path);
				this.path = channelSftp.pwd();
				this.dirMap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message is kept; the original exception type and its cause are dropped.
			throw new Exception(e.getMessage());
		} finally {
			if (channelSftp != null) {
				channelSftp.disconnect();
			}
		}
	}

	public void delete(String name) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Both branches first cd into the current path, so name is removed relative to it.
		// Directories get rm -rf and plain files get rm. Any name containing "*" is rejected
		// before a command is built.
		if ((isDir(name)) && (!name.contains("*"))) {
			sb.append("cd ");
			sb.append(getFormatePath(this.path));
			sb.append("\n");
			sb.append("rm -rf ");
			sb.append(getFormatePath(name));
			sb.append(" \n");
		} else if ((!isDir(name)) && (!name.contains("*"))) {
			sb.append("cd ");
			sb.append(getFormatePath(this.path));
			sb.append("\n");
			sb.append("rm ");
			sb.append(getFormatePath(name));
			sb.append("\n");
		} else {
			throw new Exception("Can't delete " + name + ": wildcards are not allowed");
		}
		JschMessage message = this.tool.run(sb.toString());
		// The command counts as failed only when the tool reports text on its error stream.
		if (!StringUtils.isBlank(message.getErrMsg()))
			throw new Exception(message.getErrMsg());
	}

	private boolean isDir(String name) throws Exception {
		return this.tool.isDir(getPath(name));
	}

	/**
	 * Both names resolve against the current directory. The result is always true, so a failed
	 * rename surfaces only as an exception from the tool.
	 */
	public boolean rename(String oldName, String newName) throws Exception {
		this.tool.rename(getPath(oldName), getPath(newName));
		return true;
	}

	public boolean renameByPath(String oldFilePath, String newFilePath) throws Exception {
		this.tool.rename(oldFilePath, newFilePath);
		return true;
	}

	public String getParentPath() throws Exception {
		// At "/" there is no parent, so null is returned instead of running the shell command.
		if (getPath().equals("/")) {
			return null;
		}
		return getDirPath();
	}

	public BaseFile getChildFile(String name) throws Exception {
		if (this.dirMap.containsKey(name)) {
			return this.dirMap.get(name);
		}
		String path = getPath(name);
		return toBaseFile(path);
	}

	private String getDirPath() throws Exception {
		// Runs cd into the current path, then cd .., then pwd in one remote shell, so the server
		// resolves the parent and the trimmed output is its absolute path.
		String cmd = "cd " + getFormatePath(this.path) + "\n" + "cd " + getFormatePath("..") + "\n" + "pwd \n";

		JschMessage message = this.tool.run(cmd);
		if (!StringUtils.isBlank(message.getErrMsg()))
			throw new Exception(message.getErrMsg());
		return message.getOutMsg().trim();
	}

	/**
	 * Lazily fills path from the server's working directory. If that cd fails, the stack trace is
	 * printed and null may be returned.
	 */
	public String getPath() {
		try {
			if (this.path == null) {
				cd("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.path;
	}

	public boolean mkdir(String name) throws Exception {
		this.tool.mkDir(getFormatePath(getPath(name)));
		return true;
	}

	public FileTypeEnum getType() {
		return FileTypeEnum.sftp;
	}

	private BaseFile toBaseFile(String path) throws Exception {
		SftpATTRS attr = this.tool.lstat(path);
		if (attr == null) {
			return null;
		}
		if (attr.isLink()) {
			return null;
		}
		if (attr.isSock()) {
			return null;
		}
		if (attr.isFifo()) {
			return null;
		}
		if (attr.isBlk()) {
			return null;
		}
		if (attr.isChr()) {
			return null;
		}
		BaseFile file = new BaseFile(this);
		file.setName(FilenameUtils.getName(path));
		file.setDir(attr.isDir());
		file.setAbsolutePath(path);
		file.setSize(attr.getSize());
		file.setType(attr.isDir() ? BaseFile.fileType.dir : BaseFile.fileType.file);
		file.setAccessTime(attr.getATime() * 1000L);
		file.setCreateTime(attr.getMTime() * 1000L);
		file.setPermissionsString(attr.getPermissionsString());
		return file;
	}

	public void reConnect() throws Exception {
		// A new JschExecTool is built from the stored host, user, password and port only when the
		// current one reports no connection. A connected tool is left untouched.
		if (!this.tool.isConnected()) {
			this.tool = new JschExecTool(this.host, this.user, this.pass, this.port, 0);
			this.tool.connect();
		}
	}

	public BaseFile getFile(String fileAbsPath) throws Exception {
		return toBaseFile(fileAbsPath);
	}

	/**
	 * Joins with exactly one separator, so ("/home", "a.txt") and ("/home/", "a.txt") both give
	 * "/home/a.txt".
	 */
	public BaseFile getFile(String parent, String fileName) throws Exception {
		String name;

		if (!parent.endsWith("/")) {
			name = parent + "/" + fileName;
		} else
			name = parent + fileName;
		return getFile(name);
	}

	private String getPath(String fileName) {
		return getPath(this.path, fileName);
	}

	private String getPath(String path, String fileName) {
		// A blank base path is first filled from the server's working directory. If that fails,
		// "/" is used, so "x" then resolves to "/x".
		if (StringUtils.isBlank(path)) {
			try {
				cd("");
				path = this.path;
			} catch (Exception e) {
				path = "/";
			}
		}
		if (!path.endsWith("/")) {
			return path + "/" + fileName;
		}
		return path + fileName;
	}
}
