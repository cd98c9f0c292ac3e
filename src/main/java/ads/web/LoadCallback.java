/*
 * Result contract for a load: a list on success, or an error code and message.
 */
package ads.web;

import java.util.ArrayList;

public interface LoadCallback {
    void onSuccess(ArrayList list);

    void onError(int code, String msg);
}
