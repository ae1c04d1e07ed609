// Stand-in for the Apptentive feedback SDK (apptentive-kit-android), written for this app's
// calls and for the product's own classes in apptentive/com/android/feedback/link. It talks to
// no server and records nothing outside the process: registering succeeds locally, and an event
// shows no interaction.
// Lines go to the device log.
package apptentive.com.android.util;

public final class Log {

    private Log() {
    }

    public static void i(LogTag tag, String message) {
        android.util.Log.i("Apptentive", "[" + tag + "] " + message);
    }

    public static void v(LogTag tag, String message) {
        android.util.Log.v("Apptentive", "[" + tag + "] " + message);
    }
}
