package net.welvetix.app.utils;

/**
 * Shared constants: preference file and key names, server and image base addresses, and the credit
 * action ids matched in AddCreditService. The non-final fields are process-wide mutable flags.
 */
public class Contents {

	public static final String ALWAYS = "自动";

	public static final String WIFI = "WIFI";

	public static final String SEARCHKEYWORD = "searchKeyWord";

	public static final String CHANGENAME = "changename";

	public static final String URL = "http://app.shopnote.example/";

	public static final String IMAGEURL = "http://images.shopnote.example/";
	
	public static final String QQAPP_ID = "YOUR_QQ_APP_ID";
	public static final String WXAPP_ID = "YOUR_WX_APP_ID";

	public static final String LOADIMAGEMODESP = "imageLoadMode_sp";

	public static final String MODE = "mode";

	/**
	 * Null until some code assigns it.
	 */
	public static String USERCODE;
	
	/**
	 * Plain statics hold their values only for the process's lifetime and reset to these defaults
	 * after a restart.
	 */
	public static boolean isResetShare = false;
	public static int shareRankId = 0;
	// 积分操作
	/** 1：投票 */
	public static final int VOTE = 1;
	/** 2：评论 */
	public static final int COMMENT = 2;
	/** 3：点击商品详情页 */
	public static final int CLICK_SHOP = 3;
	/** 4：分享榜单 */
	public static final int SHARE_RANK = 4;
	/** 5：收藏榜单 */
	public static final int COLLECT_RANK = 5;
	/** 6：收藏商品 */
	public static final int COLLECT_SHOP = 6;

	/** 7：（分享）重排梗图 */
	public static final int RESETANDSHARE = 7;
	/** 8：关注媒体 */
	public static final int ATTENTION_MEDIA = 8;
	
	public static boolean isWXLogin = true;
	public static boolean isBuy = false;

	public static boolean isWXSceneTimeline = false;
}
