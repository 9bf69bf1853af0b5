/*
 * Snapshot of the signed-in user's nickname, credit, gender, avatar address and city.
 * PublicUtils.getUserInfo builds it from local preferences, turning missing strings into "" and
 * missing credit into 0. Changing it does not write back.
 */
package net.welvetix.app.bean;

/**
 * 当前登录用户的信息
 */
public class User {
	private String nickName;
	private int credit;
	private String gender;
	private String headerUrl;
	private String city;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
