package ads.web;

public final class CollectorRegistry {
    public static final CollectorRegistry instance = new CollectorRegistry();

    /** The device's SDK id, known once the SDK is initialized. */
    public String getUserId() {
        ReportManager manager = ReportManager.instance;
        return manager == null ? null : DeviceInfo.uniqueId(manager.context);
    }
}
