// Stand-in of the Umeng social SDK's SocializeEntity (com.umeng.socialize.bean) for this project:
// handed to listeners, never read by the app.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
