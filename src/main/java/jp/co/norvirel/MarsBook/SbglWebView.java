/*
 * A single activity whose whole content is one WebView created in onCreate; the page address and
 * the window title both come from the launching intent's extras.
 */
package jp.co.norvirel.MarsBook;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * ヘルプやサポートのページを表示する。URL を読み込み、Title をタイトルにする。
 */
public class SbglWebView extends Activity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("Title"));
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
