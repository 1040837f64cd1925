// Stand-in for the OneSignal push SDK, which no registry here serves: there is no push server, so
// a push arrives as an intent that starts the extender service. Only the members that the app calls.
// See README.md.
package com.onesignal;

/** A received push, as the extender service is handed it. */
public class OSNotificationReceivedResult {
    public final String title;
    public final String body;

    OSNotificationReceivedResult(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
