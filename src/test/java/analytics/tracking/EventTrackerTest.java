/*
 * Checks that EventTracker sends a screen view only when it gets both a screen object and a
 * non-empty name, judged by what reaches the analytics log.
 */
package analytics.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** With the user's analytics setting on (its default), app start enables collection and screens are sent. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private static List<String> sent() {
        // Robolectric keeps every log line; the messages under the FirebaseAnalytics tag are read
        // as the events that were sent.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void screenViewIsSentOnlyWithAScreenAndAName() {
        // ThemeApplication.onCreate has run AnalyticsSetup.init under the default setting.
        assertTrue(AnalyticsSetup.INSTANCE.isInitialized());
        EventTracker.logScreenView(this, "Home");
        // The null screen and the empty name must both be dropped, which leaves exactly one event;
        // screen_class comes from the class of the object passed, here the test itself.
        EventTracker.logScreenView(null, "Nothing");
        EventTracker.logScreenView(this, "");
        final List<String> events = sent();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("screen_view")
                && events.get(0).contains("screen_name=Home")
                && events.get(0).contains("screen_class=" + EventTrackerTest.class.getName()));
    }
}
