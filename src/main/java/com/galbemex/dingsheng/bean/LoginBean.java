package com.galbemex.dingsheng.bean;

/**
 * The login answer: code 3 with result "ok" is a success, notes is the text for the user.
 */
public class LoginBean {
	private int code;
	private String result = "";
	private String notes = "";
	private int uid;
	private Member member;

	public int getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}

	public String getNotes() {
		return notes;
	}

	public int getUid() {
		return uid;
	}

	public Member getMember() {
		return member;
	}

	public static class Member {
		private String email = "";
		private String password = "";
		private String username = "";
		private String avatar = "";

		public String getEmail() {
			return email;
		}

		public String getPassword() {
			return password;
		}

		public String getUsername() {
			return username;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
