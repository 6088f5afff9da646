/*
 * Common operations for a browsable file tree, local or remote. cd sets a current directory that
 * name-based calls such as ls, mkdir, rename and getChildFile work against, and getFile looks
 * entries up by absolute path.
 */
package com.hh.frame.file_client;

import java.util.List;

public interface IFile {

    void delete(String name) throws Exception;

    boolean rename(String oldName, String newName) throws Exception;

    boolean renameByPath(String oldFilePath, String newFilePath) throws Exception;
	
	List<BaseFile> ls() throws Exception;

	List<BaseFile> ls(String path) throws Exception;

	BaseFile getChildFile(String name) throws Exception;

	BaseFile getFile(String fileAbsPath) throws Exception;
	BaseFile getFile(String parent,String fileName) throws Exception;

	boolean mkdir(String name) throws Exception;

	void cd(String path) throws Exception;

	String getParentPath() throws Exception;

    String getPath();
    
    FileTypeEnum getType();

	void close() throws Exception;

}
