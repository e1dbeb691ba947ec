/*
 * Holds one comment's image URL, date line, user, message and source. They are set once in the
 * constructor and exposed only through getters, with no setters.
 */
package com.rallanix.shangman;

public class commentItem {
	private String imageUrl;
	private String dateline;
	private String user;
	private String message;
	private String source;
	public commentItem(String imageUrl, String dateline, String user, String message, String source)
	{
		this.imageUrl = imageUrl;
		this.dateline = dateline;
		this.user = user;
		this.message = message;
		this.source = source;
	}
	public String getImageUrl() {
        return imageUrl;
    }
	public String getdateline() {
        return dateline;
    }
	public String getuser() {
        return user;
    }
	public String getmessage() {
        return message;
    }
	public String getsource() {
        return source;
    }
}
