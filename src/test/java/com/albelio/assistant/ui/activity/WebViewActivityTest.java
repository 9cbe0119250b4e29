package com.albelio.assistant.ui.activity;

import android.content.Intent;

import com.albelio.assistant.R;
import com.albelio.assistant.util.PrefUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestCase {

	@Test
	public void opensTheUrlAndAnswersThePagesTokenAndOsCalls() {
		login("10001", "111111");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra(WebViewActivity.WEB_URL, "http://127.0.0.1:31111/mobile.html#/salary").putExtra(WebViewActivity.WEB_TITLE, "工资条")).setup().get();
		BridgeWebView page = web.findViewById(R.id.webview_container);
		assertEquals("http://127.0.0.1:31111/mobile.html#/salary", shadowOf(page).getLastLoadedUrl());
		BridgeWebView.NativeSide bridge = (BridgeWebView.NativeSide) shadowOf(page).getJavascriptInterface("JsBridgeNative");

		bridge.call("getToken", "", "cb_1");
		idleFor(100);
		String token = PrefUtils.getString(app, "access_token", "");
		assertEquals(32, token.length());
		assertEquals("WebViewJavascriptBridge._onResponse(\"cb_1\",\"" + token + "\");", shadowOf(page).getLastEvaluatedJavascript());
		bridge.call("getOS", "", "cb_2");
		idleFor(100);
		assertEquals("WebViewJavascriptBridge._onResponse(\"cb_2\",\"android\");", shadowOf(page).getLastEvaluatedJavascript());
	}
}
