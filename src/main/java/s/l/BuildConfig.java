package s.l;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
	public static final String LIBRARY_PACKAGE_NAME = "s.l";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "HZW";
	public static final String NM_SDK_NAME = "SDKHZW";
	public static final String NM_SDK_VERSION_NAME = "3.7.6.1";
	public static final int NM_SDK_VERSION_CODE = 35;
	public static final int NM_STRATEGY = 1;
	public static final boolean NM_DEVELOPMENT_LOG = false;
	public static final String HOST_FOR_ADX = "NNUPnFIzGmie2tkg/XiTkq2IVy/M8q35xlJqWa1dScYzdGQa51ReZepOtsOOrKxx";
	public static final String HOST_FOR_ANALYSIS = "ay4bV205BqBY6NT1ENshK/2aYFcV5sJgssNnBiYbrRWRuSxoskZbwjr9ArXJtr40D/JgX+VN8hWnMWtJK/QxMw==";
	public static final String HOST_FOR_SMALL = "4K0q8wRy7ja8X0c6HIcjuVNdZHvnTH/h1w54vNE/Z+2hvLfOq8vAL8S/mY407DZw";
	public static final String HOST_FOR_STRATEGY = "ezna6P9XhAuzBor+6Cnmk1DTQYKZgRvuSPUM76fWZ4Btx/MWtW45q4M3n1lRdo/vqm70F+a0jPnodHPD6/Ur/w==";
}
