/*
 * setList stores the given list itself, or a new empty list for null, so list() never returns
 * null.
 */
package com.dalvolor.flux.stores;

import java.util.ArrayList;
import java.util.List;

/** Holds the rows a BaseRecyclerListFragment shows. */
public class BaseRecyclerListStore<T> {
    private List<T> list = new ArrayList<>();

    public List<T> list() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list != null ? list : new ArrayList<T>();
    }
}
