/*
 * Carries a download's url, title and task url between callers as a mutable holder; the
 * three-argument constructor fills every field and each field has its own getter and setter, with
 * no checks on the values.
 */
package com.selnedor.download;

public class DownloadInfo {

    private String url;
    private String title;
    private String taskUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The arguments are url, then taskUrl, then title, which differs from the field order.
     */
    public DownloadInfo(String url,String taskUrl, String title){
        this.url=url;
        this.title=title;
        this.taskUrl=taskUrl;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }
}
