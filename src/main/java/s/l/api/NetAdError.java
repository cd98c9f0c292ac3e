/*
 * Immutable error value that pairs a numeric code with a message. The public constants 1001 to
 * 1010 are the codes the ad wrappers in this package build errors from, such as ERR_SDK_NO_INIT
 * and ERR_PARAMS_ERROR.
 */
package s.l.api;

public class NetAdError {

    private final int mErrorCode;
    private final String mErrorMsg;

    public static final int ERR_EXCEPTION = 1001;
    public static final int ERR_NO_FILL = 1002;
    public static final int ERR_PARAMS_ERROR = 1003;
    public static final int ERR_SDK_NO_INIT = 1004;
    public static final int ERR_SERVER = 1005;
    public static final int ERR_VAST_ERROR = 1006;
    public static final int ERR_VIDEO_PLAY_FAIL = 1007;
    public static final int ERR_VIDEO_TYPE_NO_SUPPORT = 1008;
    public static final int ERR_VIDEO_URL_EMPTY = 1009;
    public static final int ERR_INTERNAL_ERROR = 1010;

    /**
     * Stores both values as given, without checking the code against the constants, so
     * NetInteractive can wrap whatever int its session reports.
     */
    public NetAdError(int code, String msg) {
        mErrorCode = code;
        mErrorMsg = msg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
