/*
 * A tag type identified only by its name.
 */
package com.zallevan.school.vo;

public class TagTypeVO {
    public String name;
}
