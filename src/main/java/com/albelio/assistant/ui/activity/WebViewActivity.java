/*
 * Hosts a page in a BridgeWebView under a small top bar, launched through runActivity with the
 * address and title as intent extras. Pages reach the app in two ways: bridge handlers registered
 * in initViews, and the callutility JavaScript object. Both return an access token only when the
 * page's host equals the server address in settings. A page can open the contact picker; the
 * picked users come back in onActivityResult and are sent as a JSON array to the bridge callback
 * kept in thisCallback. The more icon opens a popup to share, copy or externally open the current
 * address.
 */
package com.albelio.assistant.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.model.pojo.ParaSelManBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.presenter.WebViewPresenter;
import com.albelio.assistant.ui.view.CommonWebView;
import com.albelio.assistant.util.PrefUtils;
import com.albelio.assistant.util.SharesUtils;
import com.albelio.assistant.widget.CustomPopWindow;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity<CommonWebView, WebViewPresenter>
        implements CommonWebView {

    /**
     * Extra keys written by runActivity and read back in init.
     */
    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE = "web_title";

    @Bind(R.id.tv_return)
    ImageView tvReturn;
    @Bind(R.id.tv_content)
    TextView tvTitle;
    @Bind(R.id.tv_other)
    ImageView tvOther;
    @Bind(R.id.rl_topbar_layout)
    RelativeLayout rlTopbarLayout;
    @Bind(R.id.webview_container)
    BridgeWebView mWebView;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    private String mUrl, mTitle;
    /** 当前页面的地址（页面开始加载时记下，供JS接口线程读取） */
    private volatile String mPageUrl;
    /**
     * Popup rebuilt on each tap of the more icon; its item listeners close it through this field.
     */
    private CustomPopWindow mMorePopWindow;

    /**
     * Starts this screen; init reads both extras back, so the url becomes the page handed to the
     * presenter and the title fills the top bar.
     */
    public static void runActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected WebViewPresenter createPresenter() {
        return new WebViewPresenter();
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Writes the title into the custom top bar's text view.
     */
    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void init() {
        mUrl = getIntent().getStringExtra(WEB_URL);
        mTitle = getIntent().getStringExtra(WEB_TITLE);
    }

    @Override
    public void initViews() {
        tvOther.setBackgroundResource(R.drawable.ic_more);
        tvReturn.setBackgroundResource(R.drawable.btn_back);
        setTitle(mTitle);
        // Exposes JavaScriptinterface to page scripts as the global object callutility; WebView
        // calls its methods on a background thread, not the UI thread.
        mWebView.addJavascriptInterface(new JavaScriptinterface(), "callutility");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded here on the UI thread so callGetToken can check the address without
                // calling WebView methods from its own thread.
                mPageUrl = url;
            }
        });
        //js注册（access_token只给本应用服务器上的页面）
        mWebView.registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A page on any other host receives an empty string instead of the token, for
                // example after navigating to an outside site.
                function.onCallBack(isAppServerPage(mWebView.getUrl()) ? ApiService.getAccessToken() : "");
            }
        });

        mWebView.registerHandler("getOS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("android");
            }

        });


        mWebView.registerHandler("selMan", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                // Only the latest pending callback is kept; a second selMan call made before the
                // picker returns replaces the first one.
                thisCallback = function;
                // Gson returns null for null or empty data; in that case both id strings stay
                // empty when the picker is opened.
                ParaSelManBean paraSelManBean = new Gson().fromJson(data, ParaSelManBean.class);
                String toSelIds = "";
                String finalIds = "";
                if (paraSelManBean != null) {
                    toSelIds = paraSelManBean.getToSelIds();
                    finalIds = paraSelManBean.getFinalIds();
                    Log.e("TAG", toSelIds + "-" + finalIds);
                }
                Intent intent = IntentFactory.getSelMansIntent(WebViewActivity.this, toSelIds, finalIds);
                // Request code 2 is the one onActivityResult matches in order to deliver the
                // picked users.
                startActivityForResult(intent, 2);

            }

        });
        Log.e("WebViewActivity", mUrl);
        mPresenter.setWebView(mWebView, mUrl);
        excuteStatesBar();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base teardown, so nothing may use mWebView
        // afterwards.
        mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and closes the screen only when no history is
        // left; either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The title text and the back icon both close the screen. The more icon builds a fresh popup
     * each time, whose three items act on the WebView's current address and then dismiss it.
     */
    @OnClick({R.id.tv_return, R.id.tv_other, R.id.tv_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_return:
            case R.id.tv_content:
                finish();
                break;
            case R.id.tv_other:
                View contentView = View.inflate(this, R.layout.popup_webview_more, null);
                mMorePopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                        .setView(contentView)
                        .enableBackgroundDark(false)
                        .create()
                        .showAsDropDown(tvOther, -430, -10);
                contentView.findViewById(R.id.tv_shape).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharesUtils.share(WebViewActivity.this, mWebView.getUrl());
                        mMorePopWindow.dissmiss();
                    }
                });
                contentView.findViewById(R.id.tv_copy_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_link), mWebView.getUrl()));
                        Snackbar.make(getWindow().getDecorView(), R.string.copy_link_success, Snackbar.LENGTH_SHORT).show();
                        mMorePopWindow.dissmiss();
                    }
                });
                contentView.findViewById(R.id.tv_open_out).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(mWebView.getUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                        mMorePopWindow.dissmiss();
                    }
                });
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {//requestCode=2-》调用联系人选择框后，回掉函数
            if (resultCode == 99) {//resultCode=99-》联系人选择，点击了确定按钮

               // The picker leaves its selection in the SelManDataUtils singleton rather than in
               // the result intent.
               ArrayList<UserBean> ulist = SelManDataUtils.getInstance().getSelMans();

                String userStr = "";
                Gson gson = new Gson();
                // Builds the array by hand and quotes each id and name with Gson so special
                // characters are escaped. For one user with string id "u1" and name Li it yields
                // [{"id":"u1","name":"Li"}], and an empty selection yields [].
                for (int i = 0; i < ulist.size(); i++) {
                    if (i == 0) {
                        userStr += "{\"id\":" + gson.toJson(ulist.get(i).getId()) + ",\"name\":" + gson.toJson(ulist.get(i).getFullName()) + "}";
                    } else {
                        userStr += ",{\"id\":" + gson.toJson(ulist.get(i).getId()) + ",\"name\":" + gson.toJson(ulist.get(i).getFullName()) + "}";
                    }
                }
                userStr = "[" + userStr;
                userStr += "]";
                if (thisCallback != null) {
                    thisCallback.onCallBack(userStr);
                }
            }
           // Runs for every result of request 2, including a cancel, so the shared selection is
           // cleared whether or not the page was answered.
           SelManDataUtils.getInstance().resetNoSelectStatus();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Bridge callback from the last selMan call, answered in onActivityResult.
     */
    CallBackFunction thisCallback=null;


    @Override
    protected int provideContentViewId(){
        return R.layout.activity_webview;
    }

    /** 页面是否在本应用的服务器（设置中的服务器地址）上 */
    private boolean isAppServerPage(String url) {
        // Compares only the URL's host with the saved server address, so any port or path still
        // matches, while any other host, or a null url, is rejected.
        return url != null && PreferencesToolkits.getAPPServerIP(this).equals(Uri.parse(url).getHost());
    }

    /**
     * Page scripts call these methods through the callutility object on a WebView background
     * thread, which is why they read mPageUrl instead of asking mWebView.
     */
    public class JavaScriptinterface {

        @JavascriptInterface
        public void showAndroid(String hellojs) {
            Toast.makeText(WebViewActivity.this, hellojs, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void callSelMan(String title, String selIds) {
            Intent intent = IntentFactory.getSelMansIntent(WebViewActivity.this, selIds, "");
            startActivityForResult(intent, 2);
        }

        //获取access_token（只给本应用服务器上的页面）
        @JavascriptInterface
        public String callGetToken() {
            // Unlike the getToken handler, this returns getAccessTokenUrl and judges the page by
            // the address recorded when the page started loading.
            return isAppServerPage(mPageUrl) ? ApiService.getAccessTokenUrl() : "";
        }

        //修改access_token
        @JavascriptInterface
        public void callSetToken() {
            PrefUtils.setString(MyApplication.getInstance().getApplicationContext(), "access_token", "AFFFFFFFFFF");
        }

    }

}
