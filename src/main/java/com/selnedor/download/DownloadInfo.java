package com.selnedor.download;

public class DownloadInfo {

    private String url;
    private String savePath;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * The arguments are url, then fileName, then savePath, which differs from the field order.
     */
    public DownloadInfo(String url,String fileName, String savePath){
        this.url=url;
        this.savePath=savePath;
        this.fileName=fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
