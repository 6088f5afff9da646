import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.HHFileUtil;
import com.hh.frame.file_client.IFile;
import com.hh.frame.file_client.fileSearch.FileSearch;

import java.io.File;

/**
 * Lists a directory and searches it for a wildcard pattern, on the local disk, FTP or SFTP.
 *
 * local <dir> <pattern>
 * ftp|sftp <host> <port> <user> <pass> <dir> <pattern>
 */
public class Example {

	/**
	 * args[0] picks the backend: "local" takes dir and pattern, while "ftp" and "sftp" take host,
	 * port, user, pass, dir and pattern.
	 */
	public static void main(String[] args) throws Exception {
		IFile f;
		String dir;
		String pattern;
		if ("local".equals(args[0])) {
			f = HHFileUtil.newLocalFile(new File(args[1]));
			dir = args[1];
			pattern = args[2];
		} else {
			int port = Integer.parseInt(args[2]);
			f = "ftp".equals(args[0]) ? HHFileUtil.newFtpFile(args[1], port, args[3], args[4])
					: HHFileUtil.newSFtpFile(args[1], port, args[3], args[4]);
			dir = args[5];
			pattern = args[6];
		}
		f.cd(dir);
		System.out.println("ls " + f.getPath());
		for (BaseFile b : f.ls()) {
			System.out.println("  " + b.getName() + "\t" + b.getType() + "\t" + b.getSize());
		}

		// The two false flags make the search case-insensitive and leave out hidden entries.
		FileSearch search = FileSearch.getSearchTool(f, pattern, false, false);
		Thread t = new Thread(search);
		t.start();
		// Joining first means the result list and the errors are complete before they are read.
		t.join();
		System.out.println("search " + pattern);
		for (BaseFile b : search.getSearchResult()) {
			System.out.println("  " + b.getAbsolutePath());
		}
		for (Exception e : search.getLogBean().getErrs()) {
			System.out.println("error: " + e);
		}
		f.close();
	}
}
