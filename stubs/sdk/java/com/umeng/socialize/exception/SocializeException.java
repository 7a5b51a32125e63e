// Stand-in of the Umeng social SDK's SocializeException (com.umeng.socialize.exception) for this project.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
