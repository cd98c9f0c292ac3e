package ads.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import s.l.Stand;
import s.l.api.NetInteractive;
import stub.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    static String record(AdServerStub server, String event) {
        return server.reports.stream().filter(r -> r.contains("\\u0001" + event + "\\u0001")).findFirst().orElse(null);
    }

    NetInteractive loaded() throws Exception {
        NetInteractive ad = new NetInteractive(activity, "interactive_1");
        ad.load();
        Stand.await(ad::isReady);
        return ad;
    }

    @Test
    public void openEventReachesTheReportServer() throws Exception {
        AdServerStub server = Stand.init("store");
        server.reports.clear();
        WebRewardActivity.lastOpenTime = 0;
        loaded().open();
        Stand.await(() -> record(server, "open_button") != null);
        String record = record(server, "open_button");
        String userId = DeviceInfo.uniqueId(activity);
        assertTrue(record, record.startsWith("{") && record.contains("\"dbName\":\"ods_common_nm\""));
        assertTrue(record, record.contains("\\u0001store\\u0001") && record.contains("\\u0001app-1\\u0001")
                && record.contains("\\u0001" + userId + "\\u0001") && record.contains("\\u0001SDKHZW\\u0001open_button\\u0001"));
        assertTrue(record, record.contains("\\\"channel_code\\\":\\\"store\\\"") && record.contains("\\\"placement_id\\\":\\\"interactive_1\\\""));
    }

    @Test
    public void recordsWaitForTheChannelOrFifteenSeconds() throws Exception {
        AdServerStub server = Stand.init(null);
        server.reports.clear();
        loaded();
        ReportManager manager = ReportManager.instance;
        assertEquals(1, manager.pendingReports.size());
        assertTrue(((String) manager.pendingReports.get(0)).contains(ReportManager.channelPlaceholder));
        Thread.sleep(1500);
        assertTrue(server.reports.isEmpty());
        NmAdManager.getInstance().setChannel("late");
        Stand.await(() -> record(server, "load_success") != null);
        String record = record(server, "load_success");
        assertTrue(record, record.contains("\\\"channel_code\\\":\\\"late\\\"") && record.contains(DeviceInfo.uniqueId(activity)));
        assertFalse(record, record.contains(ReportManager.channelPlaceholder) || record.contains(ReportManager.userIdPlaceholder));

        server.reports.clear();
        Stand.init(null);
        loaded();
        ReportManager waiting = ReportManager.instance;
        waiting.timer.cancel();
        new ReportTask(waiting, System.currentTimeMillis() - 14000).run();
        assertFalse(waiting.useSavedChannel);
        waiting.timer = new java.util.Timer();
        new ReportTask(waiting, System.currentTimeMillis() - 15000).run();
        assertTrue(waiting.useSavedChannel);
        Stand.await(() -> record(server, "load_success") != null);
        assertTrue(record(server, "load_success").contains("\\\"channel_code\\\":\\\"\\\""));
    }
}
