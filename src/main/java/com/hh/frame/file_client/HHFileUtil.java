/*
 * Static helpers that create an IFile for each FileTypeEnum kind, and that copy an existing IFile
 * into a fresh instance with its own connection. Other helpers launch programs, a command prompt
 * or a terminal through Runtime.exec. main is a manual check: it builds two SFTP instances for the
 * same server, reconnects only the first and prints the connection state of each.
 */
package com.hh.frame.file_client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class HHFileUtil {
	
	
	public static IFile newLocalFile(File f) {
		return new LocalFile(f);
	}
	public static IFile newFtpFile(String host,int port,String userName,String pass) throws Exception {
		return new FtpFile(host, port, userName, pass, false);
	}
	public static IFile newFtpFile(String host,int port) throws Exception {
		// Anonymous FTP passes null credentials and isNmdl true, so getFtp logs in as "anonymous".
		return new FtpFile(host, port, null, null, true);
	}
	public static IFile newSFtpFile(String host,int port,String userName,String pass) throws Exception  {
		return new SFtpFile(host, port, userName, pass);
	}
	/**
	 * Produces a new, separately connected instance. Remote kinds carry over only host, port and
	 * login, and an FTP copy starts in the server's login directory. A local copy points at the
	 * same directory.
	 */
	public static IFile newIFile(final IFile f) throws Exception {
		if(f.getType() == FileTypeEnum.local) {
			// "\\" is the root list's path, as LocalFile.cd takes it
			return newLocalFile(f.getPath().equals("\\") ? null : new File(f.getPath()));
		}else if(f.getType() == FileTypeEnum.sftp) {
			SFtpFile file = (SFtpFile) f;
			return new SFtpFile(file.getHost(), file.getPort(), file.getUser(), file.getPass());
		}else {
			FtpFile file = (FtpFile) f;
			if (file.isNmdl()) {
				return new FtpFile(file.getHost(), file.getPort(), null, null, true);
			}else {
				return new FtpFile(file.getHost(), file.getPort(), file.getUser(), file.getPass(), false);
			}
		}
	}

	/**
	 * First runs the path as a program with its parent directory as the working directory. If that
	 * throws, it tries the desktop OPEN action, and only when that action is unavailable does it
	 * fall back to cmd.exe /c. An IOException from Desktop.open propagates.
	 */
	public static void deskOpenFile(String filePath ) throws IOException {
		try {
		 Runtime.getRuntime().exec(filePath, null, new File(filePath).getParentFile());
		} catch (Exception e) {
			if (Desktop.isDesktopSupported()) {
                final Desktop desk = Desktop.getDesktop();
                if (desk != null && desk.isSupported(Desktop.Action.OPEN)) {
                	desk.open(new File(filePath));
                	return;
                }
        }
			Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", filePath});		}
	}
	
	/**
	 * Runs dirPath as the program and passes filePath as its only argument.
	 */
	public static void exeOpenFile(String dirPath,String filePath ) throws IOException {
		String[] cmd = {dirPath,filePath};
		Runtime.getRuntime().exec(cmd);
	}
	public static void openCmd(String dirPath ) throws IOException {
		// A blank dirPath opens the prompt in the JVM's working directory. A directory that does
		// not exist does nothing, with no error.
		if(dirPath == null || dirPath.trim().isEmpty()) {
			Runtime.getRuntime().exec("cmd.exe /k start");
		}else {
			File dir = new File(dirPath);
			if(dir.exists()) {
				Runtime.getRuntime().exec("cmd.exe /k start", null, dir);
			}
		}
	}
	/**
	 * Follows the same rules as openCmd but starts gnome-terminal from its fixed path.
	 */
	public static void openTerminal(String dirPath ) throws IOException {
		Runtime run = Runtime.getRuntime();
		if(dirPath == null || dirPath.trim().isEmpty()) {
			run.exec("/usr/bin/gnome-terminal");
		}else {
			File dir = new File(dirPath);
			if(dir.exists()) {
				run.exec("/usr/bin/gnome-terminal",null,new File(dirPath));
			}
		}
	}
	
	public static void main(String[] args) throws IOException {
		try {
			// -Dsftp.host, -Dsftp.port, -Dsftp.user and -Dsftp.pass point it at another server.
			String host = System.getProperty("sftp.host", "203.0.113.10");
			int port = Integer.getInteger("sftp.port", 22);
			String user = System.getProperty("sftp.user", "root");
			String pass = System.getProperty("sftp.pass", "<password>");
			SFtpFile file1 = new SFtpFile(host, port, user, pass, false);
			SFtpFile file2 = new SFtpFile(host, port, user, pass, false);
			// Only file1 is reconnected, so the two printed lines contrast a reconnected instance
			// with an untouched one.
			file1.reConnect();
			System.out.println(file1.getTool().isConnected());
			System.out.println(file2.getTool().isConnected());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
