/*
 * Starts WebViewActivity with a url and title, and checks what it loads and shows. The back key
 * should step back through the WebView's history rather than close the screen. The close control
 * should finish it. The WebView's shadow supplies the loaded url, the back history flag and the
 * count of goBack calls.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** Job 20: loads the url under its title; back goes back in the history; close finishes. */
	@Test
	public void webPageLoadsGoesBackAndCloses() {
		Intent start = new Intent().putExtra("url", "http://m.rankapp.example/shop/1").putExtra("title", "周小雨新专辑（签名版）");
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.webView_textView2);
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webView));
		assertEquals("周小雨新专辑（签名版）", title.getText().toString());
		assertEquals("http://m.rankapp.example/shop/1", web.getLastLoadedUrl());

		// Marks the page as having history, so back must go back instead of closing.
		web.setCanGoBack(true);
		// onKeyDown returns true for the handled key; goBack runs once and the screen stays.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(screen.isFinishing());

		((ViewGroup) title.getParent()).getChildAt(0).performClick();
		// The close control is the first child of the title's parent view.
		assertTrue(screen.isFinishing());
	}
}
