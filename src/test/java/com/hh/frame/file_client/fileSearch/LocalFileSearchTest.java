/*
 * Runs FileSearch over a LocalFile tree on its own thread and checks the results, then checks
 * FileSearchUtil.isMatch's wildcard rules directly.
 */
package com.hh.frame.file_client.fileSearch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hh.frame.common.base.JobStatus;
import com.hh.frame.file_client.BaseFile;
import com.hh.frame.file_client.HHFileUtil;
import com.hh.frame.file_client.IFile;

class LocalFileSearchTest {

	@TempDir
	Path dir;

	private List<String> search(IFile f, String pattern, boolean caseSensitive, boolean hidden, int max) throws Exception {
		FileSearch s = FileSearch.getSearchTool(f, pattern, caseSensitive, hidden, max);
		// A search is PREPARE until run; after the join it must be DONE, which also shows it ended
		// within the ten-second timeout.
		assertEquals(JobStatus.PREPARE, s.getJobStatus());
		Thread t = new Thread(s);
		t.start();
		t.join(10000);
		assertEquals(JobStatus.DONE, s.getJobStatus());
		assertTrue(s.getLogBean().getErrs().isEmpty());
		return s.getSearchResult().stream().map(BaseFile::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void searchesALocalTreeWithWildcards() throws Exception {
		Files.createDirectories(dir.resolve("sub/deeper"));
		for (String n : new String[] { "a.txt", "notes.md", "sub/B.TXT", "sub/deeper/c.txt", "sub/.h.txt" }) {
			Files.writeString(dir.resolve(n), "x");
		}
		IFile f = HHFileUtil.newLocalFile(dir.toFile());

		// Ignoring case adds B.TXT, the hidden .h.txt stays out, and notes.md never matches.
		assertEquals(List.of("B.TXT", "a.txt", "c.txt"), search(f, "*.txt", false, false, Integer.MAX_VALUE));
		assertEquals(List.of("a.txt", "c.txt"), search(f, "*.txt", true, false, Integer.MAX_VALUE));
		// With hidden files on, .h.txt joins; it sorts first since '.' comes before letters.
		assertEquals(List.of(".h.txt", "B.TXT", "a.txt", "c.txt"), search(f, "*.txt", false, true, Integer.MAX_VALUE));
		assertEquals(2, search(f, "*.txt", false, false, 2).size());
	}

	@Test
	void wildcardRules() {
		// A pattern with * must match the whole name: a.txt.bak and atxt fail.
		assertTrue(FileSearchUtil.isMatch("*.txt", true, "a.txt"));
		assertFalse(FileSearchUtil.isMatch("*.txt", true, "a.txt.bak"));
		assertFalse(FileSearchUtil.isMatch("*.txt", true, "atxt"));

		// ? stands for zero or one character, so data and data1 match but data12 doesn't.
		assertTrue(FileSearchUtil.isMatch("data?", true, "data1"));
		assertTrue(FileSearchUtil.isMatch("data?", true, "data"));
		assertFalse(FileSearchUtil.isMatch("data?", true, "data12"));

		// A pattern without wildcards matches anywhere inside the name.
		assertTrue(FileSearchUtil.isMatch("log", true, "my.log.txt"));
		assertTrue(FileSearchUtil.isMatch("LOG", false, "my.log.txt"));
		assertFalse(FileSearchUtil.isMatch("LOG", true, "my.log.txt"));

		// Dots, brackets, parentheses and plus are taken literally, so a.b does not match axb.
		assertTrue(FileSearchUtil.isMatch("a.b", true, "xa.by"));
		assertFalse(FileSearchUtil.isMatch("a.b", true, "axb"));
		assertTrue(FileSearchUtil.isMatch("f(1)+[2]", true, "f(1)+[2].doc"));
		assertTrue(FileSearchUtil.isMatch("r?p*.c", true, "rep-old.c"));
	}
}
