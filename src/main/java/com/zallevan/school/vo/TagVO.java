/*
 * A tag with an id and a description; the two-argument constructor leaves tagProp null.
 */
package com.zallevan.school.vo;

public class TagVO {
    public TagVO(Long id, String tagDesc) {
        this.id = id;
        this.tagDesc = tagDesc;
    }

    public TagVO() {
    }

    public Long id;
    public String tagDesc;
    public String tagProp;
}
