package org.x.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.signature.StringSignature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransparentIndicatorTest {

    @Test
    public void aTapSelectsOnlyWhenTheListenerAgreesAndTheBadgeFollowsNewMessages() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TransparentIndicator tabs = new TransparentIndicator(activity, null);
        tabs.setStringSignature(new StringSignature("1"));
        tabs.addItem(2, "http://face.travelapp.example/2.jpg", "嗨", "嗨导游", 1, 0);
        tabs.addItem(3, "http://face.travelapp.example/3.jpg", "小", "小明", 0, 1);
        tabs.end();
        assertEquals(3, tabs.getCount());
        tabs.selecteItem(tabs.getCount() - 1);

        final List<String> asked = new ArrayList<>();
        tabs.setOnAnimTabsItemViewChangeListener((view, current, old) -> {
            asked.add(current + "<" + old);
            return current != 0;
        });
        // the strip: weather icon, weather, the two contacts, the group, the invite button
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        View blocked = strip.getChildAt(2), friend = strip.getChildAt(3), group = strip.getChildAt(4);
        blocked.performClick();
        assertEquals(1f, group.getAlpha(), 0);
        assertEquals(0.5f, blocked.getAlpha(), 0);
        friend.performClick();
        assertEquals(1f, friend.getAlpha(), 0);
        assertEquals(0.5f, group.getAlpha(), 0);
        friend.performClick();
        assertEquals(Arrays.asList("0<2", "1<2"), asked);

        View badge = ((ViewGroup) ((ViewGroup) friend).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        tabs.updateItemNew(1, 0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
