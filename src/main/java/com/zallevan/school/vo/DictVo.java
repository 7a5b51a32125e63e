/*
 * Serializable, table-mapped pair of an id and a name, using the same equality rule as Dict.
 */
package com.zallevan.school.vo;

import com.android.pc.ioc.db.annotation.Column;
import com.android.pc.ioc.db.annotation.Id;
import com.android.pc.ioc.db.annotation.NoAutoIncrement;
import com.android.pc.ioc.db.annotation.Table;

import java.io.Serializable;

@Table
public class DictVo implements Serializable {
	@Id
	@NoAutoIncrement
	public int id;
	@Column
	public String name;

	public DictVo (){}

	public DictVo (int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Equal when id and name both match. A non-DictVo compares by identity and so is never equal,
	 * and the receiver's name must be non-null.
	 */
	@Override
	public boolean equals (Object o) {
		boolean equals = false;
		if (o instanceof DictVo) {
			DictVo other = (DictVo) o;
			equals = id == other.id
							 && name.equals (other.name);
		} else {
			equals = super.equals (o);
		}
		return equals;
	}
}
