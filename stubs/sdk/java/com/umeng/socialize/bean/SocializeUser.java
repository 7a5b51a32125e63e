// Stand-in of the Umeng social SDK's SocializeUser (com.umeng.socialize.bean) for this project.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeUser {
    public List<SnsAccount> mAccounts = new ArrayList<SnsAccount>();
}
