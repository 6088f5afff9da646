/*
 * Checks LocalFile from HHFileUtil.newLocalFile on a JUnit temp dir: browsing, renaming, moving
 * and deleting, then a cd to a missing path and to the filesystem root.
 */
package com.hh.frame.file_client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalFileTest {

	@TempDir
	Path dir;

	private static List<String> names(List<BaseFile> files) {
		return files.stream().map(BaseFile::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void browseAndChangeALocalTree() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "hello");
		IFile f = HHFileUtil.newLocalFile(dir.toFile());

		assertTrue(f.mkdir("sub"));
		Files.writeString(dir.resolve("sub/inner.txt"), "x");
		assertEquals(List.of("a.txt", "sub"), names(f.ls()));
		// ls with an absolute path lists that directory without moving the current one.
		assertEquals(List.of("inner.txt"), names(f.ls(dir.resolve("sub").toString())));

		BaseFile a = f.getChildFile("a.txt");
		assertFalse(a.isDir());
		assertEquals(5, a.getSize());
		assertEquals(BaseFile.fileType.file, a.getType());
		// Absolute paths use the platform separator, as Path.toString gives them.
		assertEquals(dir.resolve("a.txt").toString(), a.getAbsolutePath());
		assertTrue(f.getChildFile("sub").isDir());

		assertTrue(f.rename("a.txt", "b.txt"));
		assertTrue(Files.exists(dir.resolve("b.txt")));
		assertTrue(f.renameByPath(dir.resolve("b.txt").toString(), dir.resolve("sub/c.txt").toString()));
		assertEquals("c.txt", f.getFile(dir.resolve("sub/c.txt").toString()).getName());
		assertEquals(5, f.getFile(dir.resolve("sub").toString(), "c.txt").getSize());

		f.cd(dir.resolve("sub").toString());
		assertEquals(dir.resolve("sub").toString(), f.getPath());
		assertEquals(dir.toString(), f.getParentPath());

		f.cd(dir.toString());
		// sub still holds inner.txt and c.txt, so delete removes a directory together with its
		// contents.
		f.delete("sub");
		assertFalse(Files.exists(dir.resolve("sub")));
	}

	@Test
	void cdIntoAMissingPathAndMkdirAtTheRootListThrow() throws Exception {
		IFile f = HHFileUtil.newLocalFile(dir.toFile());
		String missing = dir.resolve("nope").toString();
		// A failed cd throws with a message ending in the missing path and leaves the current path
		// unchanged.
		Exception e = assertThrows(Exception.class, () -> f.cd(missing));
		assertEquals("路径不存在：" + missing, e.getMessage());
		assertEquals(dir.toString(), f.getPath());

		// A null path moves to the root, File.separator, where mkdir is expected to throw.
		f.cd(null);
		assertEquals(File.separator, f.getPath());
		assertThrows(Exception.class, () -> f.mkdir("x"));
	}
}
