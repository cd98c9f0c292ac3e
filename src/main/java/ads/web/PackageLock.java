package ads.web;

/** Guards package manager look-ups. */
public final class PackageLock {
}
