/*
 * Timer task that flushes the reports ReportManager has queued, once both the user ID and the
 * channel are known or 15 seconds after its start time. On the first run that meets either
 * condition, it sets useSavedChannel so that later reports carry real values. It then cancels and
 * clears the owner's timer, fills the three placeholders in each queued report, and sends each
 * report asynchronously.
 */
package ads.web;

import android.text.TextUtils;

import java.util.TimerTask;

public final class ReportTask extends TimerTask {
    public final ReportManager owner;
    public final long startTimeMillis;

    @Override
    public final void run() {
        CollectorRegistry collector = CollectorRegistry.instance;
        boolean channelReady = !TextUtils.isEmpty(collector.getUserId()) && !TextUtils.isEmpty(NmAdManager.getInstance().channel);
        // Example: with a start of 1000 ms, a run at 16000 ms gives 15000, so the flush happens
        // even if the IDs are still empty.
        boolean timeout = System.currentTimeMillis() - startTimeMillis >= 15000L;
        if (channelReady || timeout) {
            owner.useSavedChannel = true;
            // Cancelling the timer ends the repeating schedule, so queued reports are sent only by
            // this run.
            owner.timer.cancel();
            owner.timer = null;

            if (owner.pendingReports != null && !owner.pendingReports.isEmpty()) {

                for (Object obj : owner.pendingReports) {
                    String report = (String) obj;
                    String channel = NmAdManager.getInstance().channel;
                    String facebookId = Config.account.facebookId;

                    report = report.replace(ReportManager.userIdPlaceholder, CollectorRegistry.instance.getUserId());

                    report = report.replace(ReportManager.channelPlaceholder,
                            channel == null ? "" : channel);

                    // A null channel or Facebook ID becomes an empty string here, whereas
                    // sendReport writes "null" for placeholders that were not replaced.
                    if (facebookId == null) {
                        facebookId = "";
                    }
                    report = report.replace(ReportManager.facebookIdPlaceholder, facebookId);

                    owner.reportAsync(report);
                }
            }

        }
    }

    public ReportTask(ReportManager owner, long startTimeMillis) {
        this.owner = owner;
        this.startTimeMillis = startTimeMillis;

    }
}
