/*
 * Loads the URL and title passed as intent extras into a WebView, with JavaScript, zoom and DOM
 * storage turned on. The WebViewClient keeps link navigation inside the view and shows the
 * progress bar, and the WebChromeClient advances the bar and hides it at 100. The back key steps
 * back through the page history before it closes the activity.
 */
package net.welvetix.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 打开webView服务对应的Activity类
 */
public class WebViewActivity extends BaseActivity {
    WebView mWv;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        mWv = (WebView) findViewById(R.id.webView);
        pb = (ProgressBar) findViewById(R.id.pb);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        TextView titleTv = (TextView) findViewById(R.id.webView_textView2);
        titleTv.setText(title);

        WebSettings set = mWv.getSettings();

        set.setJavaScriptEnabled(true);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setUseWideViewPort(true);
        // LOAD_DEFAULT uses cached content unless it has expired.
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        //页面排版
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        set.setLoadWithOverviewMode(true);

        set.setDomStorageEnabled(true);

        mWv.loadUrl(url);

        mWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pb.setVisibility(View.VISIBLE);
                // Loading the URL here and returning true keeps followed links inside this WebView
                // and lets the progress bar show for them.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // 100 is the top of WebView's progress range, so the bar hides once a page
                // finishes loading.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void close(View view) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back walks the page history first and closes the activity only when there is no earlier
        // page or another key is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWv.canGoBack()) {
            mWv.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
