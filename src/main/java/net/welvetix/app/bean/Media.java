/*
 * Mutable holder for a media record: an int id, a name, a WeiXin number and URL, a logo URL, and
 * two int counts, childs and ranksNum. Each field has a getter and setter that do no checking, so
 * unset ints read 0 and unset strings read null. Unlike RankOption, it is not Serializable, so it
 * cannot be placed in a Bundle with putSerializable.
 */
package net.welvetix.app.bean;

public class Media{
	private int mediaId;
	private String mediaName;
	private String weiXinNo;
	private String weiXinUrl;
	private String logoUrl;
	private int childs;
	private int ranksNum;

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getWeiXinNo() {
		return weiXinNo;
	}

	public void setWeiXinNo(String weiXinNo) {
		this.weiXinNo = weiXinNo;
	}

	public String getWeiXinUrl() {
		return weiXinUrl;
	}

	public void setWeiXinUrl(String weiXinUrl) {
		this.weiXinUrl = weiXinUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getChilds() {
		return childs;
	}

	public void setChilds(int childs) {
		this.childs = childs;
	}

	public int getRanksNum() {
		return ranksNum;
	}

	public void setRanksNum(int ranksNum) {
		this.ranksNum = ranksNum;
	}
}
