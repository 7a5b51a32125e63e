// Stand-in of the Umeng social SDK's SnsAccount (com.umeng.socialize.bean) for this project: an
// account on a platform, never read by the app.
package com.umeng.socialize.bean;

public class SnsAccount {
}
