/*
 * Getter and setter holders that mirror rows of the three DBHelper tables; the DAOs take and
 * return them. shangManUser keeps isfristread as a boolean that the DAO stores as 1 or 0.
 * shangManDownload carries delFlag, which has no column and lives only in memory.
 */
package com.rallanix.shangman.data;

/**
 * Beans of the three tables.
 */
public class DBbean {
	// 用户
	public static class shangManUser {
		private int uid;
		private String username;
		private String password;
		/**
		 * getLoginUser treats 1 as a remembered login.
		 */
		private int loginstate;
		/**
		 * addUser writes 1 or 0, and it is read back as value == 1.
		 */
		private boolean isfristread;

		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public int getLoginstate() {
			return loginstate;
		}
		public void setLoginstate(int loginstate) {
			this.loginstate = loginstate;
		}
		public boolean isIsfristread() {
			return isfristread;
		}
		public void setIsfristread(boolean isfristread) {
			this.isfristread = isfristread;
		}
	}

	// 用户收藏、书签和阅读进度
	public static class shangManUserData {
		/**
		 * list() in the user data DAO never sets it, so listed records keep 0.
		 */
		private int id;
		private int uid;
		/**
		 * A string, passed directly as the second query argument alongside uid.
		 */
		private String mid;
		private String bname;
		/**
		 * Null means no bookmark; getBookMark selects only rows where it is not null.
		 */
		private String bmchapter;
		private int bmpage;
		private String bmurl;
		/**
		 * Null means no reading progress; GetContinueRead then returns "0,0".
		 */
		private String curchapter;
		private int curpage;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public String getMid() {
			return mid;
		}
		public void setMid(String mid) {
			this.mid = mid;
		}
		public String getBname() {
			return bname;
		}
		public void setBname(String bname) {
			this.bname = bname;
		}
		public String getBmchapter() {
			return bmchapter;
		}
		public void setBmchapter(String bmchapter) {
			this.bmchapter = bmchapter;
		}
		public int getBmpage() {
			return bmpage;
		}
		public void setBmpage(int bmpage) {
			this.bmpage = bmpage;
		}
		public String getBmurl() {
			return bmurl;
		}
		public void setBmurl(String bmurl) {
			this.bmurl = bmurl;
		}
		public String getCurchapter() {
			return curchapter;
		}
		public void setCurchapter(String curchapter) {
			this.curchapter = curchapter;
		}
		public int getCurpage() {
			return curpage;
		}
		public void setCurpage(int curpage) {
			this.curpage = curpage;
		}
	}

	// 下载
	public static class shangManDownload {
		/**
		 * Set from the insert result in addDownload; -1 if the insert failed. While it is 0,
		 * deleteData deletes by cid instead.
		 */
		private int id;
		private int mid;
		private int cid;
		private String bname;
		private String cname;
		private int size;
		/**
		 * Count of completed pages, written by updateCompletePages.
		 */
		private int comepletesize;
		/**
		 * Read back with getLong, so it keeps the full 64-bit value.
		 */
		private long comepletetime;
		private String state;
		/**
		 * Page URLs joined by commas; getUrl splits them back into a list.
		 */
		private String url;
		/**
		 * Has no table column and is never written or read by the download DAO.
		 */
		private boolean delFlag;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getMid() {
			return mid;
		}
		public void setMid(int mid) {
			this.mid = mid;
		}
		public int getCid() {
			return cid;
		}
		public void setCid(int cid) {
			this.cid = cid;
		}
		public String getBname() {
			return bname;
		}
		public void setBname(String bname) {
			this.bname = bname;
		}
		public String getCname() {
			return cname;
		}
		public void setCname(String cname) {
			this.cname = cname;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		public int getComepletesize() {
			return comepletesize;
		}
		public void setComepletesize(int comepletesize) {
			this.comepletesize = comepletesize;
		}
		public long getComepletetime() {
			return comepletetime;
		}
		public void setComepletetime(long comepletetime) {
			this.comepletetime = comepletetime;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public boolean isDelFlag() {
			return delFlag;
		}
		public void setDelFlag(boolean delFlag) {
			this.delFlag = delFlag;
		}
	}
}
