/*
 * Holds one listed entry as plain settable fields (name, absolute and link paths, kind, size,
 * access and create times, hidden flag, permission string) plus the IFile that produced it. That
 * IFile is fixed at construction, so the entry can be handed back to the client that can act on
 * it. Nothing here checks a field or derives one from another.
 */
package com.hh.frame.file_client;

/**
 * One directory entry as an IFile lists it; it keeps the IFile that made it.
 */
public class BaseFile {

	public enum fileType {
		dir, file, link
	}

	private final IFile iFile;
	private String name;
	/**
	 * Stored apart from type; nothing in this class keeps isDir and getType in step, so neither
	 * can be inferred from the other.
	 */
	private boolean dir;
	private String absolutePath;
	private String linkPath;
	private long size;
	private fileType type;
	private long accessTime;
	private long createTime;
	private boolean hidden;
	private String permissionsString;

	public BaseFile(IFile iFile) {
		this.iFile = iFile;
	}

	public IFile getIFile() {
		return iFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public String getLinkPath() {
		return linkPath;
	}

	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public fileType getType() {
		return type;
	}

	public void setType(fileType type) {
		this.type = type;
	}

	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getPermissionsString() {
		return permissionsString;
	}

	public void setPermissionsString(String permissionsString) {
		this.permissionsString = permissionsString;
	}
}
