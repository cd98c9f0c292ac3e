package ads.web;

/** The app user's accounts, as far as the SDK knows them; facebookId stays null until one is known. */
public final class Config {
    public static final Config account = new Config();
    public volatile String facebookId;
}
