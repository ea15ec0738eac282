/*
 * Plain bean with a download URL string, two int codes named vcode and pcode, an md5 string and a
 * clear flag, read and written through accessors with no checks or persistence annotations; unset
 * fields stay null, 0 or false.
 */
package com.selnedor.download;

public class PatchInfo {
    private String downloadurl;
    private int vcode;
    private int pcode;
    private String md5;
    private boolean clear;

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public int getPcode() {
        return pcode;
    }

    public void setPcode(int pcode) {
        this.pcode = pcode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }
}
