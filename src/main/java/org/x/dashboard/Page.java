/*
 * Holds one dashboard page's state: its position, a list of data blocks, and references to the
 * views of its top user row and its bottom bar. The view fields start null and are filled either
 * directly or through assign, which copies the view references of another Page onto this one. A
 * Block pairs a BasicDBObject entity with a freshness flag that starts false.
 */
package org.x.dashboard;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mongodb.BasicDBObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Position of this page, set only by the constructor; assign does not change it.
     */
    public int index = 0;

    /**
     * Content entries for the page; the list starts empty and assign leaves it untouched.
     */
    public ArrayList<Block> blocks = new ArrayList<Block>();

    public FrameLayout dashTop = null;
    public RelativeLayout dashPageUser = null;

    /* 第1行 TOP */
    public RelativeLayout dashTopUser = null;
    public LinearLayout dashRow3 = null;
    public CircleImageView dashUserFace = null;
    public TextView dashUserName = null;
    public TextView dashUserDesc = null;
    public LinearLayout dashOption = null;
    public TextView dashTopMsgCount = null;
    public TextView dashOptionMsgCount = null;

    /* 第3行 */
    public RelativeLayout dashBottomPage = null;
    public LinearLayout dashBottom = null;
    public TextView bottomContentTextView = null;
    public RelativeLayout dashBottomPageRefresh = null;
    public RelativeLayout dashBottomPageSetting = null;

    public View layout = null;
    /**
     * Starts false; assign does not copy it, so it keeps this page's own value.
     */
    public boolean isLoad = false;

    public Page(int index) {
        this.index = index;
    }

    /**
     * Copies references, not views: afterwards both Pages point at the same widget objects, so a
     * change made through one is seen through the other. Every view field, including layout, is
     * copied, while index, blocks and isLoad stay as they were.
     */
    public void assign(Page page) {
        this.dashTop = page.dashTop;
        this.dashPageUser = page.dashPageUser;
        this.dashTopUser = page.dashTopUser;
        this.dashRow3 = page.dashRow3;
        this.dashUserFace = page.dashUserFace;
        this.dashUserName = page.dashUserName;
        this.dashUserDesc = page.dashUserDesc;
        this.dashOption = page.dashOption;
        this.dashTopMsgCount = page.dashTopMsgCount;
        this.dashOptionMsgCount = page.dashOptionMsgCount;
        this.dashBottomPage = page.dashBottomPage;
        this.bottomContentTextView = page.bottomContentTextView;
        this.dashBottomPageRefresh = page.dashBottomPageRefresh;
        this.dashBottomPageSetting = page.dashBottomPageSetting;
        this.dashBottom = page.dashBottom;
        this.layout = page.layout;
    }

    /**
     * One data entry of a page: the entity document plus a flag that starts false.
     */
    public final static class Block implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean isFresh = false;

        public BasicDBObject entity;
    }
}
