/*
 * Opens the web screen on a page and answers the page's JsBridge calls for the token and the OS,
 * and it checks the callutility interface's token too. The token is given only to a page on the
 * stub server's own host, and a page from another host gets empty strings.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;

import com.albelio.assistant.R;
import com.albelio.assistant.util.PrefUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestCase {

	@Test
	public void opensTheUrlAndAnswersThePagesTokenAndOsCalls() {
		login("10001", "111111");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra(WebViewActivity.WEB_URL, "http://127.0.0.1:31111/mobile.html#/salary").putExtra(WebViewActivity.WEB_TITLE, "工资条")).setup().get();
		BridgeWebView page = web.findViewById(R.id.webview_container);
		assertEquals("http://127.0.0.1:31111/mobile.html#/salary", shadowOf(page).getLastLoadedUrl());
		// The native side of the bridge is registered under "JsBridgeNative", and each answer goes
		// back as a call to WebViewJavascriptBridge._onResponse with the callback id.
		BridgeWebView.NativeSide bridge = (BridgeWebView.NativeSide) shadowOf(page).getJavascriptInterface("JsBridgeNative");

		// Arguments are the handler name, its data and the callback id that the answer must quote.
		bridge.call("getToken", "", "cb_1");
		idleFor(100);
		String token = PrefUtils.getString(app, "access_token", "");
		// The login stored a 32-character access token under "access_token".
		assertEquals(32, token.length());
		assertEquals("WebViewJavascriptBridge._onResponse(\"cb_1\",\"" + token + "\");", shadowOf(page).getLastEvaluatedJavascript());
		bridge.call("getOS", "", "cb_2");
		idleFor(100);
		assertEquals("WebViewJavascriptBridge._onResponse(\"cb_2\",\"android\");", shadowOf(page).getLastEvaluatedJavascript());
		// The client is told of the page's start before the callutility interface is asked for the
		// token.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://127.0.0.1:31111/mobile.html#/salary", null);
		// For the stub server's own page, the answer has the form "access_token=<token>".
		assertEquals("access_token=" + token, utility(page).callGetToken());
	}

	@Test
	public void aPageFromAnotherHostGetsNoToken() {
		login("10001", "111111");
		String outside = "http://pages.example/offer.html";
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra(WebViewActivity.WEB_URL, outside).putExtra(WebViewActivity.WEB_TITLE, "外部页面")).setup().get();
		BridgeWebView page = web.findViewById(R.id.webview_container);
		((BridgeWebView.NativeSide) shadowOf(page).getJavascriptInterface("JsBridgeNative")).call("getToken", "", "cb_1");
		idleFor(100);
		// getToken answers with an empty string instead of the token.
		assertEquals("WebViewJavascriptBridge._onResponse(\"cb_1\",\"\");", shadowOf(page).getLastEvaluatedJavascript());
		shadowOf(page).getWebViewClient().onPageStarted(page, outside, null);
		assertEquals("", utility(page).callGetToken());
	}

	private static WebViewActivity.JavaScriptinterface utility(BridgeWebView page) {
		// The interface is registered under "callutility".
		return (WebViewActivity.JavaScriptinterface) shadowOf(page).getJavascriptInterface("callutility");
	}
}
