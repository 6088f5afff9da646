/*
 * Starts one MINA SSHD server per class on loopback that accepts only the test account, with an
 * SFTP subsystem and an exec command factory, and drives SFtpFile through HHFileUtil. Each test
 * gets its own temp dir and opens its own client. The tests cover browsing and changing a tree,
 * missing paths, scripts, close and reConnect, newIFile, and recursive search.
 */
package com.hh.frame.file_client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hh.frame.file_client.fileSearch.FileSearch;
import com.hh.frame.ssh.jsch.JschMessage;

/** Runs SFtpFile against a real MINA SSHD server on loopback: password login, SFTP, and exec by /bin/sh -c. */
class SFtpFileTest {

	static SshServer server;

	/**
	 * Per test, unlike the static server, so the reconnect test can expect an empty listing.
	 */
	@TempDir
	Path tmp;

	@BeforeAll
	static void startServer() throws Exception {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		// A host key is generated at start; JschExecTool does not check it.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, pass, session) -> "user".equals(user) && "secret".equals(pass));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		// Each exec request runs its command through /bin/sh -c, which lets run send a multi-line
		// script.
		server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
		server.start();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	private static SFtpFile open() throws Exception {
		return (SFtpFile) HHFileUtil.newSFtpFile("127.0.0.1", server.getPort(), "user", "secret");
	}

	private static List<String> names(List<BaseFile> files) {
		return files.stream().map(BaseFile::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void browseAndChangeATreeOverSftp() throws Exception {
		// Paths the server reports are compared with dir as strings, so any symlink in the temp
		// location is resolved first.
		Path dir = tmp.toRealPath();
		Files.createDirectories(dir.resolve("sub"));
		Files.writeString(dir.resolve("a.txt"), "hello");
		IFile f = open();

		f.cd(dir.toString());
		assertEquals(dir.toString(), f.getPath());
		assertEquals(List.of("a.txt", "sub"), names(f.ls()));
		BaseFile a = f.getChildFile("a.txt");
		assertFalse(a.isDir());
		assertEquals(5, a.getSize());
		assertEquals(dir.resolve("a.txt").toString(), a.getAbsolutePath());
		// SFTP fills the permission string in ls style: -rw... for a file, d... for a directory.
		assertTrue(a.getPermissionsString().startsWith("-rw"));
		assertTrue(f.getChildFile("sub").isDir());
		assertTrue(f.getChildFile("sub").getPermissionsString().startsWith("d"));

		assertTrue(f.mkdir("new"));
		assertTrue(Files.isDirectory(dir.resolve("new")));
		f.rename("a.txt", "b.txt");
		assertTrue(Files.exists(dir.resolve("b.txt")));
		f.renameByPath(dir.resolve("b.txt").toString(), dir.resolve("sub/c.txt").toString());
		assertEquals("hello", Files.readString(dir.resolve("sub/c.txt")));
		assertEquals(5, f.getFile(dir.resolve("sub/c.txt").toString()).getSize());
		assertEquals("c.txt", f.getFile(dir.resolve("sub").toString(), "c.txt").getName());

		f.cd(dir.resolve("sub").toString());
		assertEquals(dir.toString(), f.getParentPath());
		// From dir/sub, a relative path with a backslash and a double slash still reaches c.txt;
		// by getFormatePath's rule it reads ../sub/c.txt.
		f.delete("..\\sub//c.txt");
		assertFalse(Files.exists(dir.resolve("sub/c.txt")));

		Files.writeString(dir.resolve("sub/d.txt"), "x");
		f.cd(dir.toString());
		// sub still holds d.txt, so delete removes a non-empty directory.
		f.delete("sub");
		assertFalse(Files.exists(dir.resolve("sub")));
		f.close();
	}

	@Test
	void missingPathsReconnectNewIFileAndScripts() throws Exception {
		Path dir = tmp.toRealPath();
		SFtpFile f = open();
		String missing = dir.resolve("missing").toString();
		// A missing path makes ls and cd throw, while getChildFile and getFile give null.
		assertThrows(Exception.class, () -> f.ls(missing));
		assertThrows(Exception.class, () -> f.cd(missing));
		f.cd(dir.toString());
		assertNull(f.getChildFile("missing"));
		assertNull(f.getFile(missing));

		// Standard output and standard error come back separately, each with its trailing newline.
		JschMessage m = f.getTool().run("echo out\necho err >&2\n");
		assertEquals("out\n", m.getOutMsg());
		assertEquals("err\n", m.getErrMsg());
		Exception e = assertThrows(Exception.class, () -> f.delete("missing.txt"));
		assertTrue(e.getMessage().contains("missing.txt"));

		f.close();
		assertFalse(f.getTool().isConnected());
		f.reConnect();
		assertTrue(f.getTool().isConnected());
		// The temp dir of this test is empty, and the empty listing shows the working directory
		// was kept through reConnect.
		assertEquals(List.of(), f.ls());

		SFtpFile again = (SFtpFile) HHFileUtil.newIFile(f);
		assertTrue(again.getTool().isConnected());
		String parent = again.getParentPath();
		// newIFile gives a connected client whose parent path matches java.nio's parent of its
		// starting path.
		assertEquals(Path.of(again.getPath()).getParent().toString(), parent);
		again.close();
		f.close();
	}

	private static List<String> search(IFile f, String pattern, boolean caseSensitive, int max) throws Exception {
		// The five-argument getSearchTool adds a cap on the number of results; hidden files stay
		// off here.
		FileSearch s = FileSearch.getSearchTool(f, pattern, caseSensitive, false, max);
		Thread t = new Thread(s);
		t.start();
		t.join(20000);
		assertTrue(s.getLogBean().getErrs().isEmpty());
		return s.getSearchResult().stream().map(BaseFile::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void searchesASftpTree() throws Exception {
		Path dir = tmp.toRealPath();
		Files.createDirectories(dir.resolve("d1/d2"));
		for (String n : new String[] { "x.txt", "d1/Y.TXT", "d1/d2/z.txt", "d1/.dot.txt", "d1/w.md" }) {
			Files.writeString(dir.resolve(n), "x");
		}
		SFtpFile f = open();
		f.cd(dir.toString());
		// Case-insensitive *.TXT finds three names and skips .dot.txt and w.md; the sorted list
		// puts Y.TXT first because upper-case letters sort before lower-case.
		assertEquals(List.of("Y.TXT", "x.txt", "z.txt"), search(f, "*.TXT", false, Integer.MAX_VALUE));
		assertEquals(List.of("Y.TXT"), search(f, "*.TXT", true, Integer.MAX_VALUE));
		// A cap of 1 stops the search after one of the three possible matches.
		assertEquals(1, search(f, "*.txt", false, 1).size());
		f.close();
	}
}
