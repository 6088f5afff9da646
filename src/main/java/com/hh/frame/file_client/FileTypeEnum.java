/*
 * Tags each IFile implementation with the kind of file system it browses.
 */
package com.hh.frame.file_client;

public enum FileTypeEnum {
    local,sftp,ftp;
}
