/*
 * Hosts the message screen: a rounded tab bar in the header switches between the fragments for the
 * two titles in mTabTitles, and the socket client connects on each resume. The first tab's
 * fragment is shown from initData. Later tab selections swap fragments in message_layout_content
 * by hiding the current one and adding or showing the chosen one.
 */
package org.x.chat;

import android.support.v4.app.Fragment;
import android.view.View;

import org.x.mobile.BaseActivity;
import org.x.mobile.FragmentFactory;
import org.x.mobile.R;
import org.x.socket.SocketClient;
import org.x.user.bid.widget.copytab.RoundTabLayout;
import org.x.views.UI;

/**
 * 消息列表Activity
 *
 */
public class MessageActivity extends BaseActivity {

    /**
     * Tab texts double as keys: the selection listener compares a tab's text with these entries to
     * pick the fragment.
     */
    private static final String[] mTabTitles = new String[]{"消息", "通讯"};
    RoundTabLayout mHeaderRoundTab;
    /**
     * Fragment now shown; null until the first switch.
     */
    Fragment mCurFragment = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        header.lblTitle.setVisibility(View.GONE);
        mHeaderRoundTab = UI.findView(this, R.id.headerRoundTab);
        mHeaderRoundTab.setSelectedTabIndicatorRadisu(UI.dpToPx(this, 25));
        mHeaderRoundTab.postInvalidateOnAnimationTabStrip();
        for (int i = 0; i < mTabTitles.length; i++) {
            mHeaderRoundTab.addTab(mHeaderRoundTab.newTab().setText(mTabTitles[i]));
        }
        mHeaderRoundTab.setVisibility(View.VISIBLE);
        header.iconPlus.setVisibility(View.GONE);
        initListener();
    }

    private void initListener() {
        mHeaderRoundTab.addOnTabSelectedListener(new RoundTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(RoundTabLayout.Tab tab) {
                // The fragment for the tapped tab comes from FragmentFactory and is swapped in; a
                // tab whose text matches neither title does nothing.
                if (mTabTitles[0].equals(tab.getText()))
                    switchFragment(mCurFragment, FragmentFactory.createFragment(FragmentFactory.TAB_MESSAGE));
                else if (mTabTitles[1].equals(tab.getText()))
                    switchFragment(mCurFragment, FragmentFactory.createFragment(FragmentFactory.TAB_NOTIFICATION));
            }

            @Override
            public void onTabUnselected(RoundTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(RoundTabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initData() {
        switchFragment(mCurFragment, FragmentFactory.createFragment(FragmentFactory.TAB_MESSAGE));
    }

    /**
     * 切换 fragment
     *
     * @param from fragment
     * @param to   fragment
     */
    private void switchFragment(Fragment from, Fragment to) {
        // Does nothing when the target is null or already current. A fragment not yet added is
        // added, hiding the current one if any; one already added is just shown, keeping its
        // state.
        if (to != null && from != to) {
            if (!to.isAdded()) {
                // commitAllowingStateLoss lets the switch run after the activity's state is saved,
                // at the price of losing that change if the state is restored.
                if (from != null) getSupportFragmentManager().beginTransaction().hide(from)
                        .add(R.id.message_layout_content, to).commitAllowingStateLoss();
                else getSupportFragmentManager().beginTransaction()
                        .add(R.id.message_layout_content, to).commitAllowingStateLoss();
            } else
                getSupportFragmentManager().beginTransaction().hide(from).show(to).commitAllowingStateLoss();
            mCurFragment = to;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects on every resume, not only on first creation.
        SocketClient.self.connect();
    }
}
