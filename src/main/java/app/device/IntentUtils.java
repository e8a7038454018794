/*
 * Starts activities and shows short toasts. startActivitySafely reports failure as false instead
 * of throwing. The other methods use the context from SdkContext, so startNewTask adds
 * FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs to launch an activity.
 */
package app.device;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class IntentUtils {

    public static boolean startActivitySafely(Activity activity, Intent intent) {
        boolean started = true;
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            started = false;
            e.printStackTrace();
        }
        return started;
    }

    public static void startNewTask(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkContext.getAppContext().startActivity(intent);
    }

    public static void showToast(CharSequence text) {
        Toast.makeText(SdkContext.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(int res) {
        Toast.makeText(SdkContext.getAppContext(), res, Toast.LENGTH_SHORT).show();
    }
}
