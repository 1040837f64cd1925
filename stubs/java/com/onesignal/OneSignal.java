// Stand-in for the OneSignal push SDK, which no registry here serves: there is no push server, so
// a push arrives as an intent that starts the extender service. Only the members that the app calls.
// See README.md.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    /** The options of the last init(); null until push is set up. */
    public static Builder initialized;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public final Context context;
        public OSInFocusDisplayOption inFocusDisplayOption;
        public boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        public void init() {
            // Only records the options; the real SDK registers the device for push.
            initialized = this;
        }
    }
}
