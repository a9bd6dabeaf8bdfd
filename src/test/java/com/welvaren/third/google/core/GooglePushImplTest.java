/*
 * Calls GooglePushImpl.init twice on the application, checks that both calls return true, and
 * checks that the last FirebaseManager log line contains "has been init".
 */
package com.welvaren.third.google.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GooglePushImplTest {
    @Test
    public void initOnce() {
        GooglePushImpl push = new GooglePushImpl();
        assertTrue(push.init(RuntimeEnvironment.getApplication(), null, null));
        assertTrue(push.init(RuntimeEnvironment.getApplication(), null, null));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseManager");
        assertTrue(logs.get(logs.size() - 1).msg.contains("has been init"));
    }
}
