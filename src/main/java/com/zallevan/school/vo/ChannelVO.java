/*
 * Plain holder for a channel's id, key, name and two URLs.
 */
package com.zallevan.school.vo;

public class ChannelVO {
		public long channelId;
		public String channelKey;
		public String channelName;
		public String channelUrl;
		public String channelMessageUrl;
}
