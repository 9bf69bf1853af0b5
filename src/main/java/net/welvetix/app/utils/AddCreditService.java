/*
 * Builds a POST request that reports a user action to the server's credit endpoint and rewards the
 * user locally. The caller must add the returned request to a RequestQueue; nothing is sent here.
 * When the response carries a positive credit in ret, that amount is added through
 * PublicUtils.addUserCredit and a toast names the action by typeId. Network errors are ignored.
 */
package net.welvetix.app.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCreditService {

	/**
	 * 积分
	 * @param mid
	 *            获取积分userId
	 * @param typeId
	 *            操作类型
	 *            1：投票、2：评论、3：点击商品详情页、4：分享梗帖次页面、5：收藏梗帖
	 *            7：（分享）重排梗图、8：关注
	 * @param taskId
	 *            任务id
	 */
	public static StringRequest addCredit(final Context context,
			final String mid, final int typeId, final int taskId) {
		StringRequest sr = new StringRequest(Method.POST, Contents.URL
				+ "user/credit/add", new Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// A JSON null in ret prints as "null", as does the string "null"; either means
					// no credit was granted.
					if (!"null".equals(jo.get("ret").toString())) {
						int credit = jo.getInt("ret");
						// Zero or negative credit leaves the stored total unchanged and shows no
						// toast.
						if (credit > 0) {
							PublicUtils.addUserCredit(context, credit);
							// Type ids without a case here, such as COLLECT_SHOP (6), still add
							// credit but show no toast.
							switch (typeId) {
							case Contents.VOTE:
								Toast.makeText(context, "投票   +" + credit + "分",
										Toast.LENGTH_SHORT).show();
								break;
							case Contents.COMMENT:
								Toast.makeText(context, "评论   +" + credit + "分",
										Toast.LENGTH_SHORT).show();
								break;
							case Contents.CLICK_SHOP:
								Toast.makeText(context, "查看商品   +" + credit + "分",
										Toast.LENGTH_SHORT).show();
								break;
							case Contents.SHARE_RANK:
								Toast.makeText(context, "分享   +" + credit + "分",
										Toast.LENGTH_SHORT).show();
								break;
							case Contents.COLLECT_RANK:
								Toast.makeText(context, "收藏榜单   +" + credit + "分",
										Toast.LENGTH_SHORT).show();
								break;
							case Contents.RESETANDSHARE:
								Toast.makeText(context, "分享重排   +" + credit + "分",
										Toast.LENGTH_SHORT).show();
								break;
							case Contents.ATTENTION_MEDIA:
								Toast.makeText(context, "关注媒体   +" + credit + "分",
										Toast.LENGTH_SHORT).show();
								break;

							default:
								break;
							}
						}
					}
				} catch (Exception e) {
					// Missing or non-numeric ret fields land here and are only printed.
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The ints are sent as decimal text, e.g. typeId 3 becomes "3".
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", mid);
				map.put("typeId", typeId + "");
				map.put("taskId", taskId + "");
				return map;
			}
		};
		return sr;
	}
}
