/*
 * Checks OpenMgrTool, which picks the programs that open a file by its extension and keeps
 * defaults and history in a file, and OsTools, which launches a program. Later steps reload that
 * file into a fresh OpenMgrTool to show what was saved. The second test uses shell scripts as
 * programs and polls for files they write.
 */
package com.hh.frame.file_client.openWay;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hh.frame.file_client.HHFileUtil;

class OpenMgrToolTest {

	/** Stands for a caller's tool; OpenMgrTool rebuilds it by reflection. */
	public static class TextTool extends WayAbsTool {
		@Override
		public void openFile(File file) {
		}

		@Override
		protected void setTypeList() {
			typeList.add(".txt");
			typeList.add(".md");
		}

		@Override
		protected void setAppName() {
			appName = "TextTool";
		}
	}

	/**
	 * Registers .txt after TextTool, and the checks below expect it to be the .txt default.
	 */
	public static class EditTool extends TextTool {
		@Override
		protected void setTypeList() {
			typeList.add(".txt");
		}

		@Override
		protected void setAppName() {
			appName = "EditTool";
		}
	}

	@TempDir
	Path dir;

	private static List<String> names(List<WayAbsTool> tools) {
		return tools.stream().map(WayAbsTool::getAppName).collect(Collectors.toList());
	}

	@Test
	void keepsTheOpenersOfEachExtension() throws Exception {
		File file = dir.resolve("conf/method.json").toFile();
		OpenMgrTool op = new OpenMgrTool(file, new TextTool(), new EditTool());
		String osDefault = new OsTools().getAppName();

		// The constructor creates the missing conf folder and the file.
		assertTrue(file.exists());
		// Only the last extension counts and case is ignored: Read.ME.MD is looked up as .md.
		assertEquals("TextTool", op.getDefToos("Read.ME.MD").getAppName());
		assertEquals("EditTool", op.getDefToos("a.txt").getAppName());
		// An extension no tool claims falls back to the OsTools default.
		assertEquals(osDefault, op.getDefToos("a.zip").getAppName());
		// Candidates come last-registered first, with the OsTools default at the end.
		assertEquals(List.of("EditTool", "TextTool", osDefault), names(op.getToosList("a.TXT")));
		assertEquals(List.of(osDefault), names(op.getToosList("a.zip")));

		op.setDef(new TextTool(), "b.txt");
		OsTools np = new OsTools();
		np.setAppPath("C:\\apps\\np.exe");
		op.setDef(np, "c.ZIP");
		// Built from the file alone, so these defaults come from what setDef saved.
		OpenMgrTool again = new OpenMgrTool(file);
		assertEquals("TextTool", again.getDefToos("x.txt").getAppName());
		// An OsTools name is the last segment of its app path, here split at backslashes.
		assertEquals("np.exe", again.getDefToos("x.zip").getAppName());
		assertEquals("C:\\apps\\np.exe", ((OsTools) again.getDefToos("x.zip")).getAppPath());

		again.addHistoryToos(new OsTools(), "a.zip");
		again.addHistoryToos(new EditTool(), "b.ZIP");
		again.addHistoryToos(new OsTools(), "c.zip");
		again.addHistoryToos(np, "a.html");
		// History is per extension, keeps first-added order and holds one entry per name, so the
		// two OsTools defaults count once; null gathers every extension.
		assertEquals(List.of(osDefault, "EditTool"), names(again.getHistoryToos("d.zip")));
		assertEquals(List.of("np.exe"), names(again.getHistoryToos("d.html")));
		assertEquals(List.of(), names(again.getHistoryToos("d.md")));
		assertEquals(List.of(osDefault, "EditTool", "np.exe"), names(again.getHistoryToos(null)));

		// Removing the saved .md entry makes a.md fall back to the OsTools default, while .txt
		// keeps TextTool.
		again.removeDefConfig(List.of(".md"));
		assertEquals(osDefault, again.getDefToos("a.md").getAppName());
		again.removeDefConfigByWayValue(List.of("np.exe"));
		assertEquals(osDefault, again.getDefToos("a.zip").getAppName());
		assertEquals("TextTool", again.getDefToos("a.txt").getAppName());
		assertEquals(List.of(osDefault, "EditTool"), names(new OpenMgrTool(file).getHistoryToos("a.zip")));
	}

	private static Path script(Path path, String body) throws Exception {
		Files.writeString(path, "#!/bin/sh\n" + body + "\n");
		assertTrue(path.toFile().setExecutable(true));
		return path;
	}

	/**
	 * Polls up to 100 times 50 ms, five seconds, for a non-empty file, since the launched program
	 * runs on its own.
	 */
	private static String await(Path out) throws Exception {
		for (int i = 0; i < 100 && !(Files.exists(out) && Files.size(out) > 0); i++) {
			Thread.sleep(50);
		}
		return Files.readString(out).trim();
	}

	@Test
	void opensAFileWithTheSetProgramOrRunsItFromItsFolder() throws Exception {
		Path doc = Files.writeString(dir.resolve("doc.txt"), "x");
		OsTools tool = new OsTools();
		// The script receives the opened file's path as $1 and writes it out.
		tool.setAppPath(script(dir.resolve("rec.sh"), "echo \"$1\" > " + dir.resolve("opened")).toString());
		tool.openFile(doc.toFile());
		assertEquals(doc.toString(), await(dir.resolve("opened")));

		Files.createDirectories(dir.resolve("bin"));
		// deskOpenFile runs the script with its own folder as working directory, so pwd prints
		// bin.
		HHFileUtil.deskOpenFile(script(dir.resolve("bin/run.sh"), "pwd > " + dir.resolve("ran")).toString());
		assertEquals(dir.resolve("bin").toString(), await(dir.resolve("ran")));
	}
}
