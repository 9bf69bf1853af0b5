/*
 * Holds one product: id, title, price, buy and image addresses, description text, and collection
 * state. Serializable, so it can be passed whole in Intent extras.
 */
package net.welvetix.app.bean;

import java.io.Serializable;

/**
 * 商品
 */
public class Shop implements Serializable {
	private String shopId;
	private String title;
	/**
	 * A whole number; this class applies no scaling or formatting.
	 */
	private long price;
	private String buyUrl;
	private String imgUrl;
	/**
	 * collect and collectNums are separate fields. Setting one does not change the other, so
	 * callers must update both when the state toggles.
	 */
	private boolean collect;
	private int collectNums;
	private String descriptionText;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public String getBuyUrl() {
		return buyUrl;
	}

	public void setBuyUrl(String buyUrl) {
		this.buyUrl = buyUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public int getCollectNums() {
		return collectNums;
	}

	public void setCollectNums(int collectNums) {
		this.collectNums = collectNums;
	}

	public String getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}
}
