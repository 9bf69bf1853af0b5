/*
 * Plain holder for a user who saved a list: avatar address, member id and nickname, each filled
 * through its setter.
 */
package net.welvetix.app.bean;

/**
 * 收藏榜单的用户
 */
public class Collector {
	private String headImage;
	private String memberId;
	private String nickName;

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
