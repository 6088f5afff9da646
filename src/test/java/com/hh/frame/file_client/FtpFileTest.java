/*
 * Starts one Apache FtpServer on loopback for the whole class, with a writable account and a
 * read-only anonymous one that share a temp home, and drives FtpFile through HHFileUtil against
 * it. The first test browses, renames, moves and deletes under job and checks each change on the
 * real disk. The second covers anonymous login, close and reConnect, copying by newIFile and a
 * recursive FileSearch under tree; each test works in its own subtree of the shared home.
 */
package com.hh.frame.file_client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hh.frame.file_client.fileSearch.FileSearch;

/** Runs FtpFile against a real Apache FtpServer on loopback, its home a temp dir. */
class FtpFileTest {

	/**
	 * Static so the single server started in startServer can take it as its home before any test
	 * runs.
	 */
	@TempDir
	static Path home;
	static FtpServer server;
	static int port;

	@BeforeAll
	static void startServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real one is read back from the listener
		// after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		for (String name : new String[] { "user", "anonymous" }) {
			BaseUser user = new BaseUser();
			user.setName(name);
			// The anonymous account gets no password and no WritePermission, so it can list but
			// not change files.
			user.setPassword("user".equals(name) ? "secret" : null);
			user.setHomeDirectory(home.toString());
			if ("user".equals(name)) {
				user.setAuthorities(List.of(new WritePermission()));
			}
			factory.getUserManager().save(user);
		}
		server = factory.createServer();
		server.start();
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/**
	 * Sorted so the server's listing order doesn't matter to the checks.
	 */
	private static List<String> names(List<BaseFile> files) {
		return files.stream().map(BaseFile::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void browseAndChangeATreeOnAnFtpServer() throws Exception {
		Path sub = Files.createDirectories(home.resolve("job/sub"));
		Files.writeString(home.resolve("job/a.txt"), "hello");
		IFile f = HHFileUtil.newFtpFile("127.0.0.1", port, "user", "secret");

		f.cd("/job");
		assertEquals("/job", f.getPath());
		List<BaseFile> ls = f.ls();
		assertEquals(List.of("a.txt", "sub"), names(ls));
		BaseFile a = f.getChildFile("a.txt");
		assertFalse(a.isDir());
		assertEquals(5, a.getSize());
		assertEquals("/job/a.txt", a.getAbsolutePath());
		assertTrue(f.getChildFile("sub").isDir());
		assertEquals(List.of(), f.ls("/job/sub"));

		assertTrue(f.mkdir("new"));
		assertTrue(Files.isDirectory(home.resolve("job/new")));
		assertTrue(f.rename("a.txt", "b.txt"));
		assertTrue(Files.exists(home.resolve("job/b.txt")));
		assertTrue(f.renameByPath("/job/b.txt", "/job/sub/c.txt"));
		assertEquals("hello", Files.readString(sub.resolve("c.txt")));
		assertEquals(5, f.getFile("/job/sub/c.txt").getSize());
		assertEquals("/job/sub/c.txt", f.getFile("/job/sub", "c.txt").getAbsolutePath());
		// getFile gives null for a missing path, whereas FtpFile.getChildFile throws
		// FileNotFoundException, as the second test checks.
		assertNull(f.getFile("/job/sub/none.txt"));

		f.cd("/job/sub");
		assertEquals("/job", f.getParentPath());
		f.delete("c.txt");
		assertFalse(Files.exists(sub.resolve("c.txt")));
		f.close();
	}

	@Test
	void anonymousLoginReconnectNewIFileAndSearch() throws Exception {
		Files.createDirectories(home.resolve("tree/d1/d2"));
		for (String n : new String[] { "tree/x.txt", "tree/d1/y.TXT", "tree/d1/d2/z.txt", "tree/d1/.dot.txt", "tree/d1/w.md" }) {
			Files.writeString(home.resolve(n), "x");
		}
		FtpFile f = (FtpFile) HHFileUtil.newFtpFile("127.0.0.1", port, "user", "secret");
		FtpFile anon = (FtpFile) HHFileUtil.newFtpFile("127.0.0.1", port);
		f.cd("/tree/d1");
		anon.cd("/tree/d1");
		// d1 holds four entries on disk, but the expected listing has three: .dot.txt is not
		// returned.
		assertEquals(List.of("d2", "w.md", "y.TXT"), names(anon.ls()));
		assertEquals(names(f.ls()), names(anon.ls()));
		assertThrows(FileNotFoundException.class, () -> f.getChildFile("missing"));

		f.close();
		// After close isCollected is false; reConnect logs in again, and the following ls still
		// lists d1, so the working directory outlives the reconnect.
		assertFalse(f.isCollected());
		f.reConnect();
		assertTrue(f.isCollected());
		assertEquals(List.of("d2", "w.md", "y.TXT"), names(f.ls()));

		FtpFile again = (FtpFile) HHFileUtil.newIFile(f);
		FtpFile anonAgain = (FtpFile) HHFileUtil.newIFile(anon);
		assertTrue(again.isCollected());
		assertTrue(anonAgain.isCollected() && anonAgain.isNmdl());
		// The copy lists tree, so it starts at the home root rather than at f's current /tree/d1.
		assertTrue(names(again.ls()).contains("tree"));
		assertNull(anonAgain.getParentPath());
		// A wrong password fails inside newFtpFile with IOException, so login happens when the
		// client is made.
		assertThrows(IOException.class, () -> HHFileUtil.newFtpFile("127.0.0.1", port, "user", "wrong"));
		assertTrue(names(anonAgain.ls("/")).contains("tree"));

		again.cd("/tree");
		FileSearch s = FileSearch.getSearchTool(again, "*.txt", false, false);
		Thread t = new Thread(s);
		t.start();
		// The 20 second timeout keeps a hung search from blocking the run; the assertions then
		// fail instead.
		t.join(20000);
		assertTrue(s.getLogBean().getErrs().isEmpty());
		// With case ignored and hidden files off, *.txt takes y.TXT but skips .dot.txt and w.md,
		// giving three paths.
		assertEquals(List.of("/tree/d1/d2/z.txt", "/tree/d1/y.TXT", "/tree/x.txt"),
				s.getSearchResult().stream().map(BaseFile::getAbsolutePath).sorted().collect(Collectors.toList()));
		for (IFile i : new IFile[] { f, anon, again, anonAgain }) {
			i.close();
		}
	}
}
