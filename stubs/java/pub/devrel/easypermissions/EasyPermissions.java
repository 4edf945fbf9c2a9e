// Stand-in for EasyPermissions 1.x (not served by any registry): checks and requests runtime permissions
// (showing the rationale first when Android advises it) and splits a result into granted and denied
// lists for PermissionCallbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (context == null) return false;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
        boolean explain = false;
        for (String perm : perms) explain |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
        request(host, rationale, explain, perms, requestCode,
                () -> ActivityCompat.requestPermissions(host, perms, requestCode),
                results -> host.onRequestPermissionsResult(requestCode, perms, results));
    }

    public static void requestPermissions(final Fragment host, String rationale, final int requestCode, final String... perms) {
        boolean explain = false;
        for (String perm : perms) explain |= host.shouldShowRequestPermissionRationale(perm);
        request(host.getActivity(), rationale, explain, perms, requestCode,
                () -> host.requestPermissions(perms, requestCode),
                results -> host.onRequestPermissionsResult(requestCode, perms, results));
    }

    private interface Result {
        void deliver(int[] grantResults);
    }

    // Already granted: the host gets the result at once; otherwise the rationale (when advised) comes first,
    // and declining it answers with the current state.
    private static void request(Context context, String rationale, boolean explain, String[] perms, int requestCode,
                                Runnable ask, Result result) {
        int[] current = new int[perms.length];
        boolean all = true;
        for (int i = 0; i < perms.length; i++) {
            current[i] = ContextCompat.checkSelfPermission(context, perms[i]);
            all &= current[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            result.deliver(current);
        } else if (explain && rationale != null) {
            new AlertDialog.Builder(context)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> ask.run())
                    .setNegativeButton(android.R.string.cancel, (d, w) -> result.deliver(current))
                    .show();
        } else {
            ask.run();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) continue;
            if (!granted.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            if (!denied.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
        }
    }

    // A denied permission whose rationale Android no longer offers was denied with "don't ask again".
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) return true;
        }
        return false;
    }

    public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> perms) {
        for (String perm : perms) {
            if (!host.shouldShowRequestPermissionRationale(perm)) return true;
        }
        return false;
    }
}
