/*
 * Keeps a JSON file that maps lowercase file extensions (with a leading dot) to the tool that
 * opens them, under "way", plus a per-extension list of tools used before, under "history". Each
 * write rereads the file, edits the JSON and rewrites the whole file. The methods that change
 * "way" then call setDefTool, which rebuilds defMap from disk, so defMap follows the file rather
 * than in-memory edits. Entries of type "def" name a WayAbsTool class that is created by
 * reflection; other entries hold an executable path and become OsTools. The constructor must read
 * or create the file before other calls can work.
 */
package com.hh.frame.file_client.openWay;

import com.hh.frame.json.Json;
import com.hh.frame.json.JsonArray;
import com.hh.frame.json.JsonObject;
import com.hh.frame.json.JsonValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class OpenMgrTool {

	/**
	 * Config file; every public method except getToosList and getAllDefToolMaps reads or writes it
	 * directly.
	 */
	private File file;
	/**
	 * Maps an extension key such as ".pdf" to its tool. Only setDefTool rebuilds it, and
	 * getAllDefToolMaps hands out this same map.
	 */
	private Map<String, WayAbsTool> defMap;
	/**
	 * Tools passed to the constructor, used to seed a new file and to list alternatives in
	 * getToosList.
	 */
	private List<WayAbsTool> toos;
	/**
	 * Fallback when a name is blank or its extension has no entry; with no path set it opens
	 * through the desktop.
	 */
	private OsTools osDefaultTool = new OsTools();

	/**
	 * A missing file is created with its parent folders and seeded from the given tools; an
	 * existing file is only loaded. Any failure is printed and swallowed, which can leave defMap
	 * empty or partly filled.
	 */
	public OpenMgrTool(File file, WayAbsTool... abs) {
		try {
			this.file = file;
			this.defMap = new LinkedHashMap<>();
			this.toos = Arrays.asList(abs);
			if (!this.file.exists()) {
				FileUtils.forceMkdirParent(this.file);
				this.file.createNewFile();
				init();
			} else {
				setDefTool();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() throws Exception {
		// Writes one "way" row for each extension of each tool. If two tools list the same
		// extension, both rows are written and the later one wins in defMap. No "history" key is
		// written here; later calls add it when needed.
		JsonObject fileJson = new JsonObject();
		JsonArray arr = new JsonArray();
		for (WayAbsTool tool : this.toos) {
			for (String type : tool.typeList) {
				JsonObject obj = new JsonObject();
				obj.add("key", type);
				obj.add("type", tool instanceof OsTools ? "ext" : "def");
				obj.add("class", tool instanceof OsTools ? ((OsTools) tool).getAppPath() : tool.getClass().getName());
				obj.add("value", tool.getAppName());
				arr.add(obj);
			}
		}
		fileJson.set("way", arr);
		FileUtils.writeStringToFile(this.file, fileJson.toPrettyString(), "utf-8");
		setDefTool();
	}

	/**
	 * 获取文件的默认打开程序
	 * 
	 * @return
	 */
	public WayAbsTool getDefToos(String fileName) {
		if (StringUtils.isBlank(fileName)) {
			return osDefaultTool;
		}
		// The extension is the text after the last dot, trimmed and lowercased: "Report.PDF" gives
		// ".pdf", and a name with no dot such as "README" gives ".readme".
		String[] parts = fileName.split("\\.");
		WayAbsTool absTool = this.defMap.get("." + parts[parts.length - 1].trim().toLowerCase());
		return null == absTool ? osDefaultTool : absTool;
	}

	public Map<String, WayAbsTool> getAllDefToolMaps() {
		return this.defMap;
	}
	

	/**
	 * 获取全部打开工具
	 * 
	 * @return
	 */
	public List<WayAbsTool> getToosList() {
		return this.toos;
	}

	/**
	 * 获取文件支持的全部打开程序
	 * 
	 * @param fileName
	 * @return
	 */
	public List<WayAbsTool> getToosList(String fileName) {
		// The result lists the default tool first, then each constructor tool that supports the
		// extension and has a different app name, then the OS default unless it already came
		// first. Tools are compared by app name, not by identity.
		List<WayAbsTool> list = new LinkedList<>();
		String[] parts = fileName.trim().toLowerCase().split("\\.");
		WayAbsTool def = getDefToos(fileName);
		list.add(def);
		this.toos.forEach(tool -> {
			if (tool.typeList.contains("." + parts[parts.length - 1]) && !tool.getAppName().equals(def.getAppName())) {
				list.add(tool);
			}
		});
		if (!def.getAppName().equals(this.osDefaultTool.getAppName())) {
			list.add(this.osDefaultTool);
		}
		return list;
	}

	/**
	 * 设置默认工具
	 * 
	 * @param wayClass
	 * @param fileName
	 * @throws Exception
	 */
	public void setDef(WayAbsTool wayClass, String fileName) throws Exception {
		// Rebuilds "way" row by row, replacing the tool of the row whose key matches the
		// extension, and appends a new row when none matched. Only "way" and "history" are carried
		// into the new document. The finally block reloads defMap from disk even when parsing or
		// writing fails.
		JsonObject fileJson = null;
		try {
			fileJson = Json.parse(FileUtils.readFileToString(this.file, StandardCharsets.UTF_8)).asObject();
			String[] parts = fileName.split("\\.");
			JsonObject jsob = new JsonObject();
			boolean extExists = false;
			JsonArray jsArr = fileJson.get("way").asArray();
			JsonArray newArr = new JsonArray();
			for (int i = 0; i < jsArr.size(); i++) {
				JsonObject mgrObj = jsArr.get(i).asObject();
				JsonObject newObj = new JsonObject();
				// FilenameUtils takes the text after the last dot, so "kkkk.ccc" gives ".ccc",
				// which is compared with the stored keys exactly.
				String subffix = "." + FilenameUtils.getExtension(fileName).trim().toLowerCase();
				newObj.add("key", mgrObj.getString("key"));
				if (subffix.equals(mgrObj.getString("key"))) {
					extExists = true;
					newObj.add("type", wayClass instanceof OsTools ? "ext" : "def");
					newObj.add("class", wayClass instanceof OsTools ? ((OsTools) wayClass).getAppPath() : wayClass.getClass().getName());
					newObj.add("value", wayClass.getAppName());
				} else {
					newObj.add("type", mgrObj.getString("type"));
					newObj.add("class", mgrObj.getString("class"));
					newObj.add("value", mgrObj.getString("value"));
				}
				newArr.add(newObj);
			}

			if (!extExists) {
				JsonObject newObj = new JsonObject();
				newObj.add("key", "." + parts[parts.length - 1].trim().toLowerCase());
				newObj.add("type", wayClass instanceof OsTools ? "ext" : "def");
				newObj.add("class", wayClass instanceof OsTools ? ((OsTools) wayClass).getAppPath() : wayClass.getClass().getName());
				newObj.add("value", wayClass.getAppName());
				newArr.add(newObj);
			}

			jsob.add("way", newArr);
			// Carries the existing history over, so changing a default does not erase it.
			if (fileJson.get("history") == null) {
				jsob.add("history", new JsonArray());
			} else {
				jsob.add("history", fileJson.get("history"));
			}
			FileUtils.writeStringToFile(this.file, jsob.toPrettyString(), "utf-8");
		} finally {
			setDefTool();
		}
	}

	/**
	 * 设置历史记录
	 * 
	 * @param wayClass
	 * @param fileName
	 * @throws Exception
	 */
	public void addHistoryToos(WayAbsTool wayClass, String fileName) throws Exception {
		// Each history element is an object with one extension key, whose array lists tools in the
		// order they were first used.
		JsonObject fileJson = Json.parse(FileUtils.readFileToString(this.file, StandardCharsets.UTF_8)).asObject();
		if (fileJson.get("history") == null) {
			fileJson.add("history", new JsonArray());
		}
		JsonArray mgrArr = fileJson.get("history").asArray();
		String subffix = "." + FilenameUtils.getExtension(fileName).trim().toLowerCase();
		JsonObject obj = null;
		for (int i = 0; i < mgrArr.size(); i++) {
			// The found object is taken out and appended again after the update, so the extension
			// updated most recently moves to the end of "history".
			if (mgrArr.get(i).asObject().contains(subffix.trim().toLowerCase())) {
				obj = mgrArr.get(i).asObject();
				mgrArr.remove(i);
				break;
			}
		}

		JsonArray arr = null;
		if (obj != null) {
			arr = obj.get(subffix).asArray();
			for (int i = 0; i < arr.size(); i++) {
				JsonObject toolObj = arr.get(i).asObject();
				// A tool with the same app name is already recorded; returning here skips the
				// write, so the file is unchanged.
				if (toolObj.getString("value").equals(wayClass.appName)) {
					return;
				}
			}
			arr.add(toHisJsonObject(wayClass));
			obj.remove(subffix);
			obj.add(subffix, arr);
			mgrArr.add(obj);
		} else {
			// On first use of this extension, a new one-key object goes to the end of "history".
			obj = new JsonObject();
			arr = new JsonArray();
			arr.add(toHisJsonObject(wayClass));
			obj.add(subffix, arr);
			mgrArr.add(obj);
		}

		FileUtils.writeStringToFile(this.file, fileJson.toPrettyString(), "utf-8");
	}

	/**
	 * Rebuilds tool objects from the history: for a file name, only that extension's list in
	 * stored order; for a blank name, every list across all extensions. An exception stops the
	 * scan and returns the tools built so far.
	 */
	public List<WayAbsTool> getHistoryToos(String fileName) {
		List<WayAbsTool> wat = new ArrayList<>();
		try {
			JsonObject fileJson = Json.parse(FileUtils.readFileToString(this.file, StandardCharsets.UTF_8)).asObject();
			if (fileJson.get("history") == null) {
				return wat;
			}
			JsonArray mgrArr = fileJson.get("history").asArray();
			if (!StringUtils.isBlank(fileName)) {
				String subffix = "." + FilenameUtils.getExtension(fileName).toLowerCase();
				JsonObject obj = null;
				for (int i = 0; i < mgrArr.size(); i++) {
					if (mgrArr.get(i).asObject().contains(subffix.trim().toLowerCase())) {
						obj = mgrArr.get(i).asObject();
						break;
					}
				}
				if (obj != null) {
					JsonArray arr = obj.get(subffix).asArray();
					for (int i = 0; i < arr.size(); i++) {
						JsonObject toolObj = arr.get(i).asObject();
						WayAbsTool absTool;
						// Uses the same rule as setDefTool: "def" rows use the stored class and
						// app name, and other rows become OsTools named from their path.
						if ("def".contains(toolObj.getString("type"))) {
							absTool = (WayAbsTool) Class.forName(toolObj.getString("class")).newInstance();
							absTool.appName = toolObj.getString("value");
						} else {
							absTool = new OsTools();
							((OsTools) absTool).setAppPath(toolObj.getString("class"));
						}
						wat.add(absTool);
					}
				}
			} else {
				for (JsonValue value : mgrArr) {
					JsonObject obj = value.asObject();
					for (String key : obj.names()) {
						JsonArray arr = obj.get(key).asArray();
						for (int i = 0; i < arr.size(); i++) {
							JsonObject toolObj = arr.get(i).asObject();
							WayAbsTool absTool;
							if ("def".contains(toolObj.getString("type"))) {
								absTool = (WayAbsTool) Class.forName(toolObj.getString("class")).newInstance();
								absTool.appName = toolObj.getString("value");
							} else {
								absTool = new OsTools();
								((OsTools) absTool).setAppPath(toolObj.getString("class"));
							}
							wat.add(absTool);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wat;
	}

	// ////////////////////////////////////////////////private//////////////////////////////////////////////////////////
	private void setDefTool() throws Exception {
		// Clears the map first, so keys removed from the file also leave the map. If reading fails
		// afterwards, the map stays empty or partly filled.
		defMap.clear();
		JsonObject fileJson = Json.parse(FileUtils.readFileToString(this.file, StandardCharsets.UTF_8)).asObject();
		JsonArray mgrArr = fileJson.get("way").asArray();
		for (int i = 0; i < mgrArr.size(); i++) {
			WayAbsTool absTool = null;
			JsonObject mgrObj = mgrArr.get(i).asObject();
			// Reflection needs each "def" class to have an accessible no-arg constructor; the
			// stored value then replaces the name set by setAppName.
			if ("def".contains(mgrObj.getString("type"))) {
				absTool = (WayAbsTool) Class.forName(mgrObj.getString("class")).newInstance();
				absTool.appName = mgrObj.getString("value");
			} else {
				absTool = new OsTools();
				((OsTools) absTool).setAppPath(mgrObj.getString("class"));
			}
			defMap.put(mgrObj.getString("key"), absTool);
		}
	}

	/**
	 * Holds the same fields as a "way" row without the key, so history rows can be decoded by the
	 * same rule.
	 */
	private JsonObject toHisJsonObject(WayAbsTool wayClass) {
		JsonObject newObj = new JsonObject();
		newObj.add("type", wayClass instanceof OsTools ? "ext" : "def");
		newObj.add("class", wayClass instanceof OsTools ? ((OsTools) wayClass).getAppPath() : wayClass.getClass().getName());
		newObj.add("value", wayClass.getAppName());
		return newObj;
	}

	/**
	 * Keys are compared exactly, so callers pass the stored form such as ".pdf". Matching row
	 * indexes are collected first, the array is rebuilt without them, and defMap is reloaded. A
	 * history array is added if missing.
	 */
	public void removeDefConfig(List<String> subffixs) throws Exception {
		JsonObject fileJson = Json.parse(FileUtils.readFileToString(this.file, StandardCharsets.UTF_8)).asObject();
		if (fileJson.get("history") == null) {
			fileJson.add("history", new JsonArray());
		}
		Set<Integer> rowsList = new HashSet<>();
		JsonArray mgrArr = fileJson.get("way").asArray();
		for (String subff : subffixs) {
			for (int i = 0; i < mgrArr.size(); i++) {
				if (mgrArr.get(i).asObject().getString("key").equals(subff)) {
					rowsList.add(i);
				}
			}
		}
		JsonArray arr = new JsonArray();
		for (int i = 0; i < mgrArr.size(); i++) {
			if (!rowsList.contains(i)) {
				arr.add(mgrArr.get(i));
			}
		}
		fileJson.set("way", arr);
		FileUtils.writeStringToFile(this.file, fileJson.toPrettyString(), "utf-8");
		setDefTool();
	}
	
	/**
	 * Works like removeDefConfig but matches each row's "value", the app name, so one name can
	 * drop rows for several extensions.
	 */
	public void removeDefConfigByWayValue(List<String> wayValue) throws Exception {
		JsonObject fileJson = Json.parse(FileUtils.readFileToString(this.file, StandardCharsets.UTF_8)).asObject();
		if (fileJson.get("history") == null) {
			fileJson.add("history", new JsonArray());
		}
		JsonArray mgrArr = fileJson.get("way").asArray();
		Set<Integer> rowsList = new HashSet<>();
		for (String subff : wayValue) {
			for (int i = 0; i < mgrArr.size(); i++) {
				if (mgrArr.get(i).asObject().getString("value").equals(subff)) {
					rowsList.add(i);
				}
			}
		}
		JsonArray arr = new JsonArray();
		for (int i = 0; i < mgrArr.size(); i++) {
			if (!rowsList.contains(i)) {
				arr.add(mgrArr.get(i));
			}
		}
		fileJson.set("way", arr);
		FileUtils.writeStringToFile(this.file, fileJson.toPrettyString(), "utf-8");
		setDefTool();
	}

	/**
	 * Demo run that needs a "method.json" resource beside this class; it records history, sets
	 * defaults and prints the app names remembered for ".zip".
	 */
	public static void main(String[] args) throws Exception {
		OsTools os = new OsTools();
		OsTools os2 = new OsTools();
		os2.setAppPath("D:\\Notepad++\\notepad++123.exe");
		File file = new File(Objects.requireNonNull(OpenMgrTool.class.getResource("method.json")).toURI());
		OpenMgrTool op = new OpenMgrTool(file);
		op.addHistoryToos(os, "aa.zip");
		op.addHistoryToos(os2, "aa.zip");
		op.addHistoryToos(os, "aa.html");
		op.addHistoryToos(os, "aa.kkk");
		op.setDef(os, "kkkk.qqqd");
		op.setDef(os, "kkkk.uuuu");
		op.setDef(os2, "kkkk.ccc");
		
		List<WayAbsTool> wat = op.getHistoryToos("aa.zip");
		for (WayAbsTool w : wat) {
			System.out.println(w.getAppName());
		}
	}
}
