/*
 * One wallet explanation entry with a code, a name and a description.
 */
package com.zallevan.school.vo;

public class WalletExplainVO {
    public String code;
    public String name;
    public String description;
}
