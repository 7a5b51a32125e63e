package com.zallevan.school.net.entity;

import java.util.List;

/**
 * An answer carrying rows in "list"; the list is null when the server sends none.
 */
public class ResponseList<T> extends Response {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
