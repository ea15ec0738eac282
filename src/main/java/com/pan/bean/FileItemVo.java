/*
 * A mutable bean with no logic. Its snake_case names match the JSON keys. path has a setter but no
 * getter, so it can be filled in but never read back through this class.
 */
package com.pan.bean;

/** One file or folder of a netdisk share listing, as the server's JSON names it. */
public class FileItemVo {
    private String fs_id;
    private String path;
    private String server_filename;
    /**
     * Kept as the int the server sends. Nothing here limits it to 0 or 1, so callers decide how to
     * test it.
     */
    private int isdir;
    /**
     * A long, so sizes above 2147483647 bytes (files over 2 GB) fit.
     */
    private long size;
    private long server_mtime;
    private String dlink;

    public String getFs_id() {
        return fs_id;
    }

    public void setFs_id(String fs_id) {
        this.fs_id = fs_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getServer_filename() {
        return server_filename;
    }

    public void setServer_filename(String server_filename) {
        this.server_filename = server_filename;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Seconds since 1970. */
    public long getServer_mtime() {
        return server_mtime;
    }

    public void setServer_mtime(long server_mtime) {
        this.server_mtime = server_mtime;
    }

    public String getDlink() {
        return dlink;
    }

    public void setDlink(String dlink) {
        this.dlink = dlink;
    }
}
