package net.welvetix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Drives screens under Robolectric: Volley and the image loader answer on the main looper. */
public class ScreenDriver {

	/** Idles the main looper until the screen shows the result, for at most about six seconds. */
	public static void until(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs what is due on the main looper, letting its clock move on by a frame or two. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Pulls the list down from its top, or up from its end, and lets go, as a finger does. */
	public static void pull(PullToRefreshListView pullList, boolean up) {
		ListView list = pullList.getRefreshableView();
		if (up) {
			list.setSelection(list.getCount() - 2);
			idle();
			list.scrollListBy(pullList.getHeight() * 10);
		}
		idle();
		float x = pullList.getWidth() / 2f;
		float y = pullList.getHeight() / 2f;
		drag(pullList, x, y, x, y + (up ? -1200 : 1200), 30);
	}

	/** Moves a finger over the view from one point to another in the given steps, and lets go. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY, int steps) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= steps; i++) {
			touch(view, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
		}
		touch(view, down, MotionEvent.ACTION_UP, toX, toY);
		idle();
	}

	/** Sends a GET (form null) or a form POST to the stub server, as the app's calls do, and returns the answer. */
	public static String call(String url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes("UTF-8"));
			}
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers a new member on the stub server (as a WeChat/QQ sign-in does) and keeps it in the
	 * prefs as LoginActivity does, so a test starts logged in with credits of its own.
	 */
	public static String logInNewMember() {
		String mid = UUID.randomUUID().toString();
		try {
			JSONObject user = new JSONObject(call("http://app.rankapp.example/register", "mid=" + mid + "&nickname=member&gender=1&img=&openid=" + mid)).getJSONObject("ret");
			RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
					.putString("uuid", user.getString("memberId"))
					.putBoolean("islogining", true)
					.putString("nickName", user.getString("nickName"))
					.putInt("credit", user.getInt("credit"))
					.putString("headerUrl", user.getString("headerUrl"))
					.commit();
			return user.getString("memberId");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void touch(View view, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
