/*
 * Serializable dictionary entry mapped to a table by the ioc db annotations. It has an id key, a
 * code, a name, parent fields and an optional children list that lets entries form a tree.
 */
package com.zallevan.school.vo;

import com.android.pc.ioc.db.annotation.Column;
import com.android.pc.ioc.db.annotation.Id;
import com.android.pc.ioc.db.annotation.NoAutoIncrement;
import com.android.pc.ioc.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table
public class Dict implements Serializable {
	@Id
	@NoAutoIncrement
	public int id;
	@Column
	public String code;
	@Column
	public String name;
	@Column
	public int pid;
	@Column
	public int pxh;
	@Column
	public String p_code;
	@Column
	public String p_name;
	@Column
	public String description;
	public List<Dict> children;
	public int level;
	@Column
	public int selected = 0;

	public Dict (){}

	public Dict (int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Two Dict objects are equal when id and name both match, and code and the other fields are
	 * ignored. Any other type compares by identity and so is never equal, and the receiver's name
	 * must be non-null.
	 */
	@Override
	public boolean equals (Object o) {
		boolean equals = false;
		if (o instanceof Dict) {
			Dict other = (Dict) o;
			equals = id == other.id
							 && name.equals (other.name);
		} else {
			equals = super.equals (o);
		}
		return equals;
	}
}
