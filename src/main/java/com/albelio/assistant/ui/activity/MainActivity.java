/*
 * Switches the main screen between fragment pages and keeps the bottom tab row and the top title
 * in step with the page shown. Tabs and pages are numbered differently: setTabColor takes a tab
 * index from 0 to 4 that counts contacts as 1, while pager positions 0 to 3 skip it, so page 1 is
 * tab 2 and page 3 is tab 4. A tab click through onViewClicked and a swipe through the page change
 * listener both end in setTabColor. initViews needs the bound view fields to be set before it
 * runs.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.ui.base.BaseActivity;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.fragment.ChatFragment;
import com.albelio.assistant.ui.fragment.HomeFragment;
import com.albelio.assistant.ui.fragment.PersonalFragment;
import com.albelio.assistant.ui.fragment.ScheduleFragment;
import com.albelio.assistant.util.UIUtils;
import com.albelio.assistant.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: a ViewPager of four pages (messages, home, schedule, me) under a row of five tabs,
 * with the top bar title following the selected tab; the contacts tab, which has no page, opens the
 * contacts screen. The view fields are filled in by the generated binder before they are used.
 */
public class MainActivity extends BaseActivity {

    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.if_chat)
    IconFontTextView ifChat;
    @Bind(R.id.tv_chat)
    TextView        tvChat;
    @Bind(R.id.ll_chat)
    LinearLayout    llChat;
    @Bind(R.id.if_contacts)
    IconFontTextView ifContacts;
    @Bind(R.id.tv_contacts)
    TextView        tvContacts;
    @Bind(R.id.ll_contacts)
    LinearLayout    llContacts;
    @Bind(R.id.if_home)
    IconFontTextView ifHome;
    @Bind(R.id.tv_home)
    TextView         tvHome;
    @Bind(R.id.ll_home)
    LinearLayout     llHome;
    @Bind(R.id.if_schedule)
    IconFontTextView ifSchedule;
    @Bind(R.id.tv_schedule)
    TextView         tvSchedule;
    @Bind(R.id.ll_schedule)
    LinearLayout     llSchedule;
    @Bind(R.id.if_user)
    IconFontTextView ifUser;
    @Bind(R.id.tv_user)
    TextView         tvUser;
    @Bind(R.id.ll_user)
    LinearLayout     llUser;
    @Bind(R.id.tv_hot)
    IconFontTextView tvHot;
    @Bind(R.id.tv_search)
    ImageView        tvSearch;
    @Bind(R.id.tv_groupchat)
    ImageView        tvGroupChat;
    @Bind(R.id.tv_content)
    TextView         tvTitle;
    @Bind(R.id.ll_topbar)
    LinearLayout     llTopbar;

    /**
     * Pages in pager order. The adapter returns the fragment at each position, so the order of the
     * adds in initViews decides which page sits at which position, and that order must match the
     * case numbers in onPageSelected and onViewClicked.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    public void init() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Layout that must contain every id the binder looks up; removing one of those views from it
     * makes binding fail.
     */
    @Override
    protected int provideContentViewId() {
        return R.layout.activity_main;
    }

    /**
     * 初始化展示页面视图
     */
    @Override
    public void initViews() {
        // The page listener is added only after the pager is set to page 0, so no page-selected
        // callback colours the first tab; this call colours it directly.
        setTabColor(ifChat, tvChat, 0);
        tvTitle.setText("消息");

        mFragments.add(ChatFragment.newInstance());

        mFragments.add(HomeFragment.newInstance());
        mFragments.add(ScheduleFragment.newInstance());
        mFragments.add(PersonalFragment.newInstance());
        // getItem returns the same stored instance for a position each time instead of creating
        // one. getCount is 4 after the four adds above.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        viewPager.setCurrentItem(0, false);
        // A limit of 5 exceeds the 3 neighbours any of the four pages can have, so every page is
        // kept once created instead of being rebuilt when it is swiped away.
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Runs on swipes and on setCurrentItem calls that change the page, so a tab click
            // usually colours its tab twice: once here and once in onViewClicked. Each case maps a
            // page position to a tab index; for example, position 2 (schedule) maps to index 3.
            @Override
            public void onPageSelected(int position) {
                //清除未选择状态
                SelManDataUtils.getInstance().resetNoSelectStatus();
                // A position outside 0 to 3 leaves the tab colors and title unchanged.
                switch (position) {
                    case 0:
                        setTabColor(ifChat, tvChat, 0);
                        break;
                    case 1:
                        setTabColor(ifHome, tvHome, 2);
                        break;
                    case 2:
                        setTabColor(ifSchedule, tvSchedule, 3);
                        break;
                    case 3:
                        setTabColor(ifUser, tvUser, 4);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


    }

    @OnClick({R.id.ll_chat, R.id.ll_contacts, R.id.ll_home, R.id.ll_schedule, R.id.ll_user, R.id.tv_hot, R.id.tv_search, R.id.tv_groupchat})
    public void onViewClicked(View view) {
        // Tab clicks move the pager and recolour the tab directly. This also covers a click on the
        // tab of the page already shown, where the pager reports no page change.
        switch (view.getId()) {
            // A click on tv_hot is received and changes nothing.
            case R.id.tv_hot:
                break;
            case R.id.tv_search:
                //跳转到搜索界面
                startActivity(new Intent(this,SearchActivity.class));
                break;
            case R.id.tv_groupchat:
                // tv_groupchat opens the same search screen as tv_search.
                startActivity(new Intent(this,SearchActivity.class));
                break;
            case R.id.ll_chat:
                viewPager.setCurrentItem(0);
                setTabColor(ifChat, tvChat, 0);
                break;
            case R.id.ll_contacts:
                // 通讯录没有页面，打开通讯录界面
                startActivity(new Intent(this, ContactsActivity.class));
                break;
            case R.id.ll_home:
                viewPager.setCurrentItem(1);
                setTabColor(ifHome, tvHome, 2);
                break;
            case R.id.ll_schedule:
                viewPager.setCurrentItem(2);
                setTabColor(ifSchedule, tvSchedule, 3);
                break;
            case R.id.ll_user:
                viewPager.setCurrentItem(3);
                setTabColor(ifUser, tvUser, 4);
                break;
        }

    }

    /**
     * Resets all ten tab icons and labels to the normal colour before colouring the given pair, so
     * exactly one tab looks selected afterwards. index only chooses the title; any value other
     * than 1 to 4, such as 0, gives the messages title. Nothing here checks that icon and label
     * belong to the tab that index names.
     */
    private void setTabColor(IconFontTextView icon, TextView label, int index) {
        ifChat.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        tvChat.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        ifContacts.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        tvContacts.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        ifHome.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        tvHome.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        ifSchedule.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        tvSchedule.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        ifUser.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        tvUser.setTextColor(UIUtils.getColor(R.color.tab_nor_color));
        icon.setTextColor(UIUtils.getColor(R.color.tab_sel_color));
        label.setTextColor(UIUtils.getColor(R.color.tab_sel_color));
        if (index == 1) {
            tvTitle.setText("通讯录");
        } else if (index == 2) {
            tvTitle.setText("院内");
        } else if (index == 3) {
            tvTitle.setText("日程");
        } else if (index == 4) {
            tvTitle.setText("我的");
        } else {
            tvTitle.setText("消息");
        }
    }
}
