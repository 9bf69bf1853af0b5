/*
 * Static helpers shared across screens. Most of them read or write the private "userInfo"
 * preferences, where the uuid, login flag, credit and profile strings live. The rest read the
 * version code, check phone numbers, turn a bitmap into PNG bytes, build image display options,
 * shut down a Volley queue and parse a list response into Rank objects.
 */
package net.welvetix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.welvetix.app.R;
import net.welvetix.app.bean.Rank;
import net.welvetix.app.bean.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法
 */
public class PublicUtils {

	/**
	 * 没有用户id时生成一个并保存
	 */
	public static void uuid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// A missing key and an empty stored value both count as no id. An existing id is left
		// untouched, so repeated calls keep the same one.
		if ("".equals(sp.getString("uuid", ""))) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("uuid", UUID.randomUUID().toString());
			// commit writes synchronously, so a getUuid call right after this sees the new id.
			editor.commit();
		}
	}

	/**
	 * 取出用户id，没有时返回""
	 */
	public static String getUuid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		return sp.getString("uuid", "");
	}

	/**
	 * 注册用的新id
	 */
	public static String registUUid() {
		// Not stored anywhere; each call returns a different random id.
		return UUID.randomUUID().toString();
	}

	/**
	 * 是否已登录
	 */
	public static boolean getIsLogining(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		return sp.getBoolean("islogining", false);
	}

	/**
	 * 增加本地保存的积分
	 */
	public static void addUserCredit(Context context, int credit) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A missing value starts from 0, and the amount may be negative. With 10 stored and credit
		// 5, the new value is 15.
		editor.putInt("credit", sp.getInt("credit", 0) + credit);
		editor.commit();
	}

	/**
	 * 本地保存的用户信息
	 */
	public static User getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		User user = new User();
		user.setNickName(sp.getString("nickName", ""));
		user.setCredit(sp.getInt("credit", 0));
		user.setGender(sp.getString("gender", ""));
		user.setHeaderUrl(sp.getString("headerUrl", ""));
		user.setCity(sp.getString("city", ""));
		return user;
	}

	/**
	 * 当前版本号
	 */
	public static int getVersion(Context context) {
		try {
			// versionCode from the manifest, used as a plain int for comparing builds.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Only reached if the app's own package is not found; 0 is then returned.
			return 0;
		}
	}

	/**
	 * 是否为手机号
	 */
	public static boolean matches(String phone) {
		// Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. "13912345678"
		// passes, while "12912345678" and "1391234567" fail. A null argument throws
		// NullPointerException.
		return phone.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * Bitmap转换成PNG格式的byte[]
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Caches in memory and on disk but sets no placeholder images, so the view stays as it was
	 * while loading or on failure.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * 头像，加载中、地址为空和失败时显示默认头像
	 */
	public static DisplayImageOptions getDisplayImageHeadOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gm_default_head)
				.showImageForEmptyUri(R.drawable.gm_default_head)
				.showImageOnFail(R.drawable.gm_default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * 页面关闭时：取消未返回的请求，不再回调，并停止队列的线程
	 */
	public static void stopQueue(RequestQueue queue) {
		// The filter accepts every request, so all pending requests are cancelled and none of
		// their callbacks run.
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		// Stops the cache and network threads, so the queue cannot be used again unless it is
		// started.
		queue.stop();
	}

	/**
	 * 解析榜单列表，taget为1时是重排的榜单，还要读rearrangerId。ret为null或空时返回null
	 */
	public static List<Rank> resolveJsonRankList(String response, int taget) {
		try {
			JSONObject jo = new JSONObject(response);
			// On Android, getString returns "null" for a JSON null, so a null ret gives null here
			// instead of an exception.
			if ("null".equals(jo.getString("ret"))) {
				return null;
			}
			// Throws if ret is not an array; the catch below then returns null.
			JSONArray ja = jo.getJSONArray("ret");
			if (ja.length() == 0) {
				return null;
			}
			List<Rank> ranks = new ArrayList<Rank>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject rankObject = ja.getJSONObject(i);
				Rank rank = new Rank();
				rank.setRankId(rankObject.getInt("rankId"));
				rank.setTitle(rankObject.getString("title"));
				// The JSON key descriptionText fills the description field.
				rank.setDescription(rankObject.getString("descriptionText"));
				rank.setImageUrl(rankObject.getString("imageUrl"));
				rank.setBrowseCount(rankObject.getInt("browseCount"));
				rank.setCommentCount(rankObject.getInt("commentCount"));
				rank.setCollectCount(rankObject.getInt("collectCount"));
				// rearrangerId is read only for taget 1. If that key is missing there, getInt
				// throws and the whole call returns null.
				if (taget == 1) {
					rank.setRearrangerId(rankObject.getInt("rearrangerId"));
				}
				ranks.add(rank);
			}
			return ranks;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
