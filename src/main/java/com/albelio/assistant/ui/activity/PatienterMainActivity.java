/*
 * Hosts three tabs for one chat partner: a profile page, a history list and a chat screen. The
 * partner's id and nickname come from the launching intent through
 * IntentFactory.parseTempChatIntent. onCreate registers the activity with AppManager and runs
 * init, which builds the window and tabs. Only afterwards is the status bar tinted, because that
 * step looks up the content view that init sets. Radio buttons switch tabs by index, so their
 * order must match the order in which the tabs are added.
 */
package com.albelio.assistant.ui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.eva.android.AppManager;
import com.albelio.assistant.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PatienterMainActivity extends TabActivity {
    private RadioGroup main_radiogroup;
    private RadioButton tab_icon_nickname;
    private RadioButton tab_icon_his;
    private RadioButton tab_icon_chat;
    private TabHost mTabHost;

    /**
     * Tab tags double as indicator text; the first one is the partner's nickname, so it depends on
     * the intent data.
     */
    private String TAB_TAG_NICKNAME = null;
    private String TAB_TAG_HIS = null;
    private String TAB_TAG_CHAT = null;

    private String mParaUID = null;
    private String mParaNickName = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        init();
        excuteStatesBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void excuteStatesBar() {
        // The translucent status flag exists only from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main);//通知栏所需颜色

        // Takes the first child of the content frame, the root of the layout set in init, and lets
        // it fit the system windows so content sits below the translucent status bar. If there is
        // no child yet, the step is skipped.
        ViewGroup contentFrameLayout = (ViewGroup) getWindow().findViewById(android.R.id.content);
        View parentView = contentFrameLayout.getChildAt(0);
        if (parentView != null) {
            parentView.setFitsSystemWindows(true);
        }
    }

    private void init() {
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patienter_main);

        // Index 0 is the partner's id and index 1 the nickname; a list with fewer than two entries
        // throws here.
        ArrayList<String> list = IntentFactory.parseTempChatIntent(this.getIntent());
        mParaUID = list.get(0);
        mParaNickName = list.get(1);

        /* Tab表签名 */
        TAB_TAG_NICKNAME = mParaNickName;
        TAB_TAG_HIS = getString(R.string.portal_activity_contacts);
        TAB_TAG_CHAT = getString(R.string.portal_activity_home);

        main_radiogroup = (RadioGroup) findViewById(R.id.rg_main);
        tab_icon_nickname = (RadioButton) findViewById(R.id.rb_nickname);
        tab_icon_nickname.setText(mParaNickName); //标题
        tab_icon_his = (RadioButton) findViewById(R.id.rb_his);
        tab_icon_chat = (RadioButton) findViewById(R.id.rb_chat);

        // InitHost
        mTabHost = getTabHost();

        // INTENT
        Intent nicknameIntent = new Intent(this, PatienterInfoActivity.class);
        // Each tab's content is a separate activity intent; the profile and history pages get the
        // id under different extra keys.
        nicknameIntent.putExtra("mParaUID",mParaUID);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_NICKNAME)
                .setIndicator(TAB_TAG_NICKNAME).setContent(nicknameIntent));

        Intent hisIntent = new Intent(this, PatienterHisListActivity.class);
        hisIntent.putExtra("mPatienterId", mParaUID);
        mTabHost.addTab(mTabHost
                .newTabSpec(TAB_TAG_HIS)
                .setIndicator(TAB_TAG_HIS)
                .setContent(hisIntent));

        // The chat intent carries the current time in milliseconds along with the partner's id and
        // nickname.
        mTabHost.addTab(mTabHost
                .newTabSpec(TAB_TAG_CHAT)
                .setIndicator(TAB_TAG_CHAT)
                .setContent(IntentFactory.createPatienterChatIntent(this, mParaUID, mParaNickName, false, System.currentTimeMillis())));

        // Opens on the chat tab, the third one added.
        mTabHost.setCurrentTabByTag(TAB_TAG_CHAT);

        // 定义监听事件
        checkListener listener = new checkListener();
        // 将监听事件绑定到RadioGroup上
        main_radiogroup.setOnCheckedChangeListener(listener);

        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        // The back button closes the whole tab host, not just the current tab.
        Button temp_chatting_list_view_backBtn = (Button) findViewById(R.id.temp_chatting_list_view_backBtn);
        temp_chatting_list_view_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatienterMainActivity.this.finish();
            }
        });

        initListeners();


        setTitle(getString(R.string.portal_activity_news));
    }

    private void initListeners()
    {

    }

    // 定义RadioButton的选中事件
    class checkListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // Indexes 0, 1 and 2 follow the addTab order above: profile, history, chat. Any other
            // id is ignored.
            switch (checkId) {
                case R.id.rb_nickname:
                    mTabHost.setCurrentTab(0);
                    break;
                case R.id.rb_his:
                    mTabHost.setCurrentTab(1);
                    break;
                case R.id.rb_chat:
                    mTabHost.setCurrentTab(2);
                    break;

            }
        }
    }

}
