/*
 * Plain record of a user's favorite, holding the favorited job in keyData.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class FavoriteVo {
	public long favoriteId;
	public UserVO userBean;
	public String favoriteKey;
	public JobDetailVO keyData;
	public Date favoriteTime;
	
}
