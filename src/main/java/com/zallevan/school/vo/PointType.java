/*
 * Two reward kinds whose constant names are lowercase, so name() returns "point" or "credit"
 * exactly as written.
 */
package com.zallevan.school.vo;

public enum PointType {
    point, credit;
}
