/*
 * Serializable record of one user certificate: its id, name, picture, isAuth flag, pxh and owning
 * user id.
 */
package com.zallevan.school.vo;

import java.io.Serializable;

public class CertificateVO implements Serializable {
	public Long certificateId;
	public String certificateName;
	public String certificatePicture;
	public boolean isAuth;
	public int pxh;
	public Long userId;
}
