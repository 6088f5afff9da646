/*
 * Browses the local file system through java.io.File, keeping the current directory in one field
 * that cd sets and that ls, mkdir, rename, delete and getChildFile resolve names against. A null
 * directory stands for the level of file system roots, where getPath reports File.separator and
 * drives are named by their system display name. Every entry becomes a BaseFile through
 * toBaseFile, which also spots entries whose real path differs from their own. close does nothing,
 * since no connection is held.
 */
package com.hh.frame.file_client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;

public class LocalFile implements IFile {

    // null means the list of file system roots
    private File f;

    public LocalFile(File f){
        this.f = f;
    }

    @Override
    public void delete(String name) throws Exception {
        // forceDelete removes directories recursively. With f null, the name resolves against the
        // JVM's working directory.
        FileUtils.forceDelete(new File(f,name));
    }

    @Override
    public List<BaseFile> ls() throws Exception {
        List< BaseFile> l = new ArrayList<BaseFile>();
    	File[] files;
    	if (this.f == null) {
			files = File.listRoots();
		}else {
			files = this.f.listFiles();
			// listFiles returns null for a path that is not a directory or cannot be read, and
			// that case is reported as an access-denied message.
			if(files == null) {
				throw new Exception("拒绝访问：" + this.f.getAbsolutePath());
			}
		}
    	if(files != null) {
	    	for(File ff:files) {
	    		l.add(toBaseFile(ff));
	    	}
    	}
    	
        return l;
    }

    @Override
    public void cd(String path) throws Exception {
    	// Both null and "\\" return to the roots level.
    	if(path == null || path.equals("\\")) {
    		f = null;
    	}else {
    		File testPath = new File(path);
    		// Existence is checked first so a missing path and an unreadable one get different
    		// messages. A regular file fails the listing check, so cd only lands on a readable
    		// directory.
    		if(!testPath.exists()) {
    			throw new Exception("路径不存在：" + path);
    		}
    		File[] files = new File(path).listFiles();
    		if(files == null) {
    			throw new Exception("拒绝访问：" + path);
    		}
    		f = new File(path);
    	}
    }

    @Override
    public boolean rename(String oldName, String newName) throws Exception {
    	// Both names resolve under the current directory, and renameTo signals failure with false
    	// rather than an exception.
    	File fo = new File(f,oldName);
    	File fn = new File(f,newName);
        return fo.renameTo(fn);
    }
    
    @Override
	public boolean renameByPath(String oldFilePath, String newFilePath) throws Exception {
    	return new File(oldFilePath).renameTo(new File(newFilePath));
	}

    @Override
	public String getParentPath() throws Exception {
		// Returns null at the roots level and also when the current directory is itself a root.
		return f == null?null:f.getParent();
	}

    @Override
	public String getPath() {
        return f == null?File.separator:f.getAbsolutePath();
	}
    
    @Override
    public BaseFile getChildFile(String name) throws Exception {
    	// Display-name lookup lets names shown at the roots level, which are drive display names,
    	// map back to their roots.
    	File child = getFileByDisplayName(name);
		return toBaseFile(child);
	}
    
    @Override
	public boolean mkdir(String name) throws Exception {
    	// Refused at the roots level. mkdir creates one level only and returns false when the
    	// entry exists or its parent is missing.
    	if(f == null) {
    		throw new Exception("Create dir faild,you can't create dir in a invalid path!");
    	}
    	File ff = new File(f,name);
		return ff.mkdir();
	}

	@Override
	public FileTypeEnum getType() {
		return FileTypeEnum.local;
	}


	@Override
	public void close() throws Exception {
		
	}
	
	/**
	 * The BaseFile is owned by a new LocalFile at the entry's parent; for a root that parent is
	 * null, so the owner sits at the roots level. An entry whose resolved real path differs from
	 * its own path is typed link, and that real path is kept as linkPath. If resolving fails,
	 * linkPath stays the absolute path.
	 */
	public BaseFile toBaseFile(File fi) {
		boolean isDrive = FileSystemView.getFileSystemView().isDrive(fi);
    	BaseFile bsf = new BaseFile(new LocalFile(fi.getParentFile()));
    	if(isDrive) {
    		bsf.setName(FileSystemView.getFileSystemView().getSystemDisplayName(fi));
    	}else {
    		bsf.setName(fi.getName());
    	}
        bsf.setDir(fi.isDirectory());
        bsf.setAbsolutePath(fi.getAbsolutePath());
        bsf.setLinkPath(fi.getAbsolutePath());
        bsf.setSize(fi.length());
        bsf.setType(fi.isDirectory()?BaseFile.fileType.dir:BaseFile.fileType.file);

        try {
        	Path path =  fi.toPath().toRealPath();
        	bsf.setLinkPath(path.toString());
			if(!path.equals(fi.toPath())) {
				bsf.setType(BaseFile.fileType.link);
			}
		} catch (IOException e) {
		}
		
		Path path = Paths.get(fi.getAbsolutePath());
		try {
			// When the attributes cannot be read, the access and create times are left unset.
			BasicFileAttributes ra = Files.readAttributes(path, BasicFileAttributes.class);
			bsf.setAccessTime(ra.lastAccessTime().toMillis());
			bsf.setCreateTime(ra.creationTime().toMillis());
		} catch (IOException e) {
		}
		// Drives are never marked hidden, whatever isHidden reports.
		bsf.setHidden(fi.isHidden()&&!isDrive);
		
        return bsf;
    }
	
	// at the root level, drives are matched by their system display name
    private File getFileByDisplayName(String displayName) {
		// At the roots level, or when f is itself a root, the name is first matched against root
		// display names.
		if (this.f == null || this.f.getParent() == null) {
			File[] fs = File.listRoots();
			for (File f : fs) {
				String name = FileSystemView.getFileSystemView().getSystemDisplayName(f);
				if (name.equals(displayName)) {
					return f;
				}
			}
		}
		// When no root matches, the name is taken as a child of f; with f null this becomes a path
		// relative to the JVM's working directory.
		return new File(this.f, displayName);
	}

	@Override
	public BaseFile getFile(String fileAbsPath) throws Exception {
		// There is no existence check, so a missing path still yields a BaseFile, with length 0.
		return toBaseFile(new File(fileAbsPath));
	}

	@Override
	public BaseFile getFile(String parent, String fileName) throws Exception {
		return toBaseFile(new File(parent, fileName));
	}

	@Override
	public List<BaseFile> ls(String path) throws Exception {
		List< BaseFile> l = new ArrayList<BaseFile>();
		// A null path lists the current directory. Unlike cd, a non-null path is listed without
		// changing f.
		if(path == null) {
			return ls();
		}else {
    		File testPath = new File(path);
    		if(!testPath.exists()) {
    			throw new Exception("路径不存在：" + path);
    		}
    		File[] files = new File(path).listFiles();
    		if(files == null) {
    			throw new Exception("拒绝访问：" + path);
    		}
    		
    		if(files != null) {
    	    	for(File ff:files) {
    	    		l.add(toBaseFile(ff));
    	    	}
    		}
		}
    	
        return l;
	}

}
