/*
 * Browses a remote directory tree over FTP through an Apache Commons Net FTPClient and turns its
 * listings into BaseFile entries. The constructors build the client and, unless told not to,
 * connect and log in. cd and getPath keep a current directory that ls, getChildFile, mkdir and
 * getParentPath resolve names against. ls refills a name-keyed cache, and getChildFile reads that
 * cache before it contacts the server. reConnect probes the link and swaps in a freshly logged-in
 * client when the probe fails.
 */
package com.hh.frame.file_client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;

public class FtpFile extends PkgServerFile{
	
	/**
	 * Current directory. It stays blank until cd or getPath fills it from the server's working
	 * directory.
	 */
	private String path;
	private FTPClient ftpClient;
	// when true, log in anonymously instead of with user/pass
	private boolean isNmdl;

	private static  final String up = "..";
	private static final String cur = ".";
	private static final String root = "/";
	private static final String seperate = "/";
	
	/**
	 * Cache of the last listing, keyed by entry name; every ls call clears and refills it, and a
	 * cd into another directory clears it.
	 */
	private final HashMap<String, BaseFile> dirMap = new HashMap<>();

	/**
	 * Connects and logs in at once, so a refused login surfaces here as an IOException.
	 */
	public FtpFile(String host, int port, String user, String pass, boolean isNmdl) throws IOException {
		super(host, port, user, pass);
		this.isNmdl = isNmdl;
		ftpClient = getFtp(true);
	}
	/**
	 * With autoConnect false the client is configured but not connected; a later reConnect finds
	 * the probe failing and connects it.
	 */
	public FtpFile(String host, int port, String user, String pass, boolean isNmdl,boolean autoConnect) throws IOException {
		super(host, port, user, pass);
		this.isNmdl = isNmdl;
		ftpClient = getFtp(autoConnect);
	}
	
	public boolean isNmdl() {
		return isNmdl;
	}
	
	public void setNmdl(boolean isNmdl) {
		this.isNmdl = isNmdl;
	}
	
	/**
	 * Builds a new client on each call and leaves the field alone, so callers assign the result
	 * themselves. The server time zone is set to the JVM default so listing timestamps are read in
	 * local time. On a refused login the client is disconnected first, and the server's reply text
	 * becomes the exception message. Passive mode, binary type, buffer and timeouts are applied
	 * only after a successful login.
	 */
	public FTPClient getFtp(boolean autoConnect) throws IOException {
		FTPClient ftpClient = new FTPClient();
		FTPClientConfig ftpClientConfig = new FTPClientConfig();
		ftpClientConfig.setServerTimeZoneId(TimeZone.getDefault().getID());
		ftpClient.configure(ftpClientConfig);
		ftpClient.setControlEncoding(StandardCharsets.UTF_8.toString());
		if(autoConnect) {
			ftpClient.connect(this.host, this.port);
			boolean logged;
			if (isNmdl) {
				// Anonymous login sends the fixed user "anonymous" with an empty password and
				// ignores user and pass.
				logged = ftpClient.login("anonymous", "");
			} else {
				logged = ftpClient.login(this.user, this.pass);
			}
			if (!logged) {
				String reply = ftpClient.getReplyString();
				ftpClient.disconnect();
				throw new IOException(reply.trim());
			}
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.setBufferSize(1024 * 2);
			ftpClient.setDataTimeout(60 * 1000);
			ftpClient.setConnectTimeout(60 * 1000);
		}
		return ftpClient;
	}
	
	@Override
	public void delete(String name) throws Exception {
		ftpClient.deleteFile(getFormatePath(name));
	}

	@Override
	public List<BaseFile> ls() throws Exception {
		return ls(getPath());
	}
	
	@Override
	public List<BaseFile> ls(String dirPath) throws Exception{
		// The path goes to the server as given, so a relative path is resolved against the
		// server's working directory.
		FTPFile[] ftpFiles = ftpClient.listFiles(dirPath);
		// After this call the cache holds the entries of whichever directory was listed last,
		// which need not be the current one.
		dirMap.clear();
		List<BaseFile> fs = new ArrayList<>();
		for (FTPFile ftpFile:ftpFiles) {
			// Skips ".." and every name that starts with ".", which drops "." and hidden entries
			// such as ".profile".
			if(!up.equals(ftpFile.getName()) && !ftpFile.getName().startsWith(cur)) {
				// The absolute path joins dirPath and the entry name, so "/data" and "a.txt" give
				// "/data/a.txt".
				BaseFile file = toBaseFile(getPath(dirPath, ftpFile.getName()),ftpFile);
				dirMap.put(file.getName(), file);
				fs.add(file);
			}
		}
		return fs;
	}
	

	@Override
	public void cd(String path) throws Exception {
		// A blank path only re-reads the server's working directory, falling back to "/" when the
		// server returns null, and it keeps the cache.
		if(StringUtils.isBlank(path)) {
			this.path = ftpClient.printWorkingDirectory() != null?ftpClient.printWorkingDirectory():"/";
		}else {
			// The stored path changes only when the server changed its working directory.
			if(!ftpClient.changeWorkingDirectory(path)) {
				throw new Exception("cd " + path + ": " + ftpClient.getReplyString().trim());
			}
			// The path is stored exactly as passed, so a relative argument such as "sub" is kept
			// as "sub" and later joins build on it.
			this.path = path;
			dirMap.clear();
		}
	}

	private String getPath(String fileName) {
		return getPath(getPath(), fileName);
	}
	/**
	 * Joins with exactly one "/": "/a" and "b" give "/a/b", and "/" and "b" give "/b".
	 */
	private String getPath(String parent,String fileName) {
		if (!parent.endsWith(seperate)) {
			return parent + seperate + fileName;
		} else {
			return parent + fileName;
		} 
	}

	@Override
	public void close() throws Exception {
		// Only drops the connection when one is open; no logout command is sent.
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
		
	}

	@Override
	public boolean rename(String oldName, String newName) throws Exception {
		// Both names go to the server unchanged, so relative names resolve against its working
		// directory.
		return ftpClient.rename(oldName, newName);
	}
	
	@Override
	public boolean renameByPath(String oldFilePath, String newFilePath) throws Exception {
		return ftpClient.rename(oldFilePath, newFilePath);
	}

	@Override
	public BaseFile getChildFile(String name) throws Exception {
		// A cache hit returns without any server traffic. A miss relists the current directory,
		// which refills the cache, and the method throws FileNotFoundException if the name is
		// still absent.
		if(dirMap.containsKey(name)) {
			return dirMap.get(name);
		}else {
			List<BaseFile> bs = ls();
			for(BaseFile f:bs) {
				if(f.getName().equals(name)) {
					return f;
				}
			}
		}
		throw new FileNotFoundException();
	}

	@Override
	public boolean mkdir(String name) throws Exception {
		// The name is first joined to the current path, so "x" under "/data" becomes "/data/x".
		return ftpClient.makeDirectory(getFormatePath(getPath(name)));
	}

	@Override
	public String getParentPath() throws Exception {
		return getParent(getPath());
	}

	@Override
	public String getPath() {
		// The server is asked lazily, on first use. An IOException here falls back to "/".
		if(StringUtils.isBlank(path)) {
			try {
				path = ftpClient.printWorkingDirectory();
			} catch (IOException e) {
				path = "/";
			}
		}
		return path;
	}

	@Override
	public FileTypeEnum getType() {
		return FileTypeEnum.ftp;
	}

	public FTPClient getFtpClient() {
		return ftpClient;
	}

	/**
	 * Counts as connected only when the socket is open and available and a PWD round trip returns
	 * a non-null directory, so each check costs one command exchange.
	 */
	public boolean isCollected() {
		boolean collected = ftpClient.isConnected() && ftpClient.isAvailable();
		if(collected) {
			try {
				String pwd = ftpClient.printWorkingDirectory();
				if(pwd == null) {
					collected = false;
				}
			} catch (IOException e) {
				collected = false;
			}
		}
		return collected;
	}
	@Override
	public void reConnect() throws Exception {
		// Does nothing while the probe passes. Otherwise it swaps in a new logged-in client and
		// throws if even that one fails the probe.
		if(!isCollected()) {
			// The old client is disconnected before it is replaced.
			close();
			ftpClient = getFtp(true);
			if(!isCollected()) {
				throw new Exception("link error");
			}
		}
	}
	
	
	
	/**
	 * Access and create times both come from the single timestamp an FTP listing carries. The
	 * permission string is the first whitespace-separated token of the formatted listing line,
	 * such as "-rw-r--r--".
	 */
	private BaseFile toBaseFile(String path,FTPFile ftpFile) {
    	BaseFile file = new BaseFile(this);
    	file.setName(ftpFile.getName());
    	file.setDir(ftpFile.isDirectory());
    	file.setSize(ftpFile.getSize());
    	file.setAbsolutePath(path);
    	file.setAccessTime(ftpFile.getTimestamp().getTimeInMillis());
    	file.setCreateTime(ftpFile.getTimestamp().getTimeInMillis());
    	String[] ss = ftpFile.toFormattedString().split("\\s+");
    	if(ss.length > 0) file.setPermissionsString(ss[0]);
    	file.setType((ftpFile.isDirectory()?BaseFile.fileType.dir:BaseFile.fileType.file));
    	return file;
    }
	
	/**
	 * "/" has no parent and gives null. "/a/b" gives "/a". "/a" cuts to an empty string, which
	 * becomes "/".
	 */
	private String getParent(String path) {
		if(seperate.equals(path)) {
			return null;
		}else {
			String parentPath =  path.substring(0, path.lastIndexOf(seperate));
			return StringUtils.isEmpty(parentPath)?seperate:parentPath;
		}
	}
	@Override
	public BaseFile getFile(String fileAbsPath) throws Exception {
		FTPFile[] ftpFiles;
		try {
			ftpFiles = ftpClient.listFiles(getParent(fileAbsPath));
			String name = FilenameUtils.getName(fileAbsPath);
			for(FTPFile file:ftpFiles) {
				if(file.getName().equals(name)) {
					return toBaseFile(fileAbsPath, file);
				}
			}
	        return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
	}

	@Override
	public BaseFile getFile(String parent, String fileName) throws Exception {
		String name;
		// Uses the same single-separator join as the private getPath(parent, fileName).
		if (!parent.endsWith(seperate)) {
			name = parent + seperate + fileName;
		} else {
			name =  parent + fileName;
		}
		return getFile(name);
	}
}
