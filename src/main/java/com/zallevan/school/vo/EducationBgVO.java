/*
 * Serializable education-background entry with the same id, code, name, parent fields and children
 * tree as Dict. It has no @Table annotation and no p_name, level or selected field.
 */
package com.zallevan.school.vo;

import com.android.pc.ioc.db.annotation.Column;
import com.android.pc.ioc.db.annotation.Id;
import com.android.pc.ioc.db.annotation.NoAutoIncrement;

import java.io.Serializable;
import java.util.List;

public class EducationBgVO implements Serializable {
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
	public String description;
	public List<EducationBgVO> children;

	public EducationBgVO (){}

	public EducationBgVO (int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Equal when id and name both match. Other types fall back to identity and so are never equal,
	 * and the receiver's name must be non-null.
	 */
	@Override
	public boolean equals (Object o) {
		boolean equals = false;
		if (o instanceof EducationBgVO) {
			EducationBgVO other = (EducationBgVO) o;
			equals = id == other.id
							 && name.equals (other.name);
		} else {
			equals = super.equals (o);
		}
		return equals;
	}
}
