/*
 * Boots TestEnv before the test and stops it after. It calls readTopicTags for a destination
 * synchronously and checks the model Gson filled: its flag, five items, and a first item named 美食
 * that is selected.
 */
package org.x.rpc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.x.TestEnv;
import org.x.model.TopicTagModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceFactoryTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.boot();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.stop();
    }

    @Test
    public void aModelCallReachesTheBackendThroughTheProxyAndGsonFillsTheModel() throws Exception {
        // execute() runs the call on the test thread, and body() returns the parsed model, so no
        // waiting is needed.
        TopicTagModel tags = ServiceFactory.readTopicTags("日本").execute().body();
        assertTrue(tags.isXeach());
        assertEquals(5, tags.getItems().size());
        assertEquals("美食", tags.getItems().get(0).getName());
        assertTrue(tags.getItems().get(0).isSelected());
    }
}
