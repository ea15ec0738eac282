package com.example.dwd.myapplication.fragment;

/**
 * Lets a page react when it becomes visible or hidden inside a pager.
 */
public interface PageVisibilityCallback {

    /**
     * when page showing.
     */
    void onShow();

    /**
     * when page hide.
     */
    void onHide();
}
