package org.x.user.bid;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.x.TestEnv;
import org.x.core.HUD;
import org.x.mobile.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BidActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.boot();
        HUD.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.stop();
    }

    @Test
    public void theOpenRequestsComeFirstThenTheTakenOnes() {
        ActivityController<BidActivity> controller = Robolectric.buildActivity(BidActivity.class).setup();
        BidActivity activity = controller.get();
        BidFragmentAdapter adapter = (BidFragmentAdapter) ((ViewPager) activity.findViewById(R.id.bid_vp)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("pending", adapter.getItem(0).getArguments().getString("bidName"));
        assertEquals("take", adapter.getItem(1).getArguments().getString("bidName"));
        controller.destroy();
    }
}
