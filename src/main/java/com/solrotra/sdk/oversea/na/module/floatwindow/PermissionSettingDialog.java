/*
 * Shows a modal prompt asking the user to allow drawing over other apps, with a refuse button and
 * a button that opens the system overlay settings. onCreateView builds the layout from resource
 * names and fills in the settings path. setUiBeforeShow then wires both buttons and relies on the
 * views found in onCreateView. Either button dismisses the dialog, and the settings button starts
 * the system page for a result under the caller's request code.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

/**
 * setting dialog for overlay permission
 */
class PermissionSettingDialog extends BaseDialog<PermissionSettingDialog> {

    private Button refuseButton;
    private Button goSettingButton;
    private TextView settingPathText;

    /**
     * Overwritten by the constructor with the caller's code, which the caller later matches in
     * onActivityResult.
     */
    private int requestCode = 1;

    private OnRefuseListener listener;

    public PermissionSettingDialog(Context context,
                                   OnRefuseListener listener,
                                   int requestCode) {
        super(context);
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * dialog定制
     *
     * @return View
     */
    @Override
    public View onCreateView() {
        // Layout and view IDs are resolved by name at run time, so these names must exist in the
        // app's resources.
        View inflate = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("rastar_sdk_alert_window_permission_setting_dialog", mContext), null);

        refuseButton = inflate.findViewById(ResourcesUtils.getID("rs_awps_refuse_btn", mContext));
        goSettingButton = inflate.findViewById(ResourcesUtils.getID("rs_awps_go_setting_btn", mContext));

        settingPathText = inflate.findViewById(ResourcesUtils.getID("rs_awps_setting_path_tv", mContext));
        String path1 = mContext.getString(ResourcesUtils.getStringID("rastar_sdk_app_settings_path_1", mContext));
        String path2 = mContext.getString(ResourcesUtils.getStringID("rastar_sdk_draw_over_other_apps_path", mContext));
        // The two strings and the app name are joined with nothing in between, so any spacing has
        // to be part of the strings.
        String settingPath = path1 + AppUtils.getAppName() + path2;
        settingPathText.setText(settingPath);

        // Neither back nor an outside touch closes it, so the user has to pick a button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        return inflate;
    }

    @Override
    public void setUiBeforeShow() {

        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRefuse();
                }
                dismiss();
            }
        });

        goSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开本应用的悬浮窗权限设置页，结果在onActivityResult中处理
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package URI makes the settings page open on this app's entry; mContext must
                // be an Activity for the cast on the next line to succeed.
                intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                ((Activity) mContext).startActivityForResult(intent, requestCode);
                dismiss();
            }
        });
    }

    /**
     * 设置dialog的最大高度
     */
    @Override
    public void setMaxHeight() {
        // Lets the dialog grow to the full screen height in pixels.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    public interface OnRefuseListener {

        void onRefuse();
    }

}
