/*
 * Serializable pair of a head image url and a file string, both set by the constructor.
 */
package com.zallevan.school.vo;

import java.io.Serializable;

public class UserHeadVO implements Serializable {
    public String url;
    public String file;

    public UserHeadVO(String url, String file) {
        this.url = url;
        this.file = file;
    }
}
