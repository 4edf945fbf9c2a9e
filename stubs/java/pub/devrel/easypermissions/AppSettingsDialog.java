// Stand-in for EasyPermissions 1.x (not served by any registry): a dialog that offers to open this app's
// system settings screen so that denied permissions can be granted there.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {
    private final Context mContext;

    private AppSettingsDialog(Context context) {
        mContext = context;
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle("需要权限")
                .setMessage("缺少必要的权限，可以在应用设置中开启。")
                .setPositiveButton(android.R.string.ok, (d, w) -> mContext.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mContext.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Activity activity) {
            mContext = activity;
        }

        public Builder(Fragment fragment) {
            mContext = fragment.getActivity();
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mContext);
        }
    }
}
