// Stand-in for the ShareSDK sharing service (cn.sharesdk.framework.ShareSDK). Sharing goes through
// Android's own chooser (see OnekeyShare), so there is no service to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
        // no service, no keys: nothing to initialise
    }
}
