/*
 * Declares a second activity type that inherits all of WebRewardActivity's behavior unchanged.
 */
package s.l.ad.h5;

import ads.web.WebRewardActivity;

public class HZWWebActivity extends WebRewardActivity {
}
