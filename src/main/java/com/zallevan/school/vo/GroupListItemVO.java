/*
 * Generic titled group that holds a list of items of type T.
 */
package com.zallevan.school.vo;

import java.util.List;

public class GroupListItemVO<T> {
	public String title;
	public List<T> items;
}
