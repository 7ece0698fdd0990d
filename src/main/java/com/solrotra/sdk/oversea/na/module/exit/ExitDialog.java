/*
 * Exit confirmation dialog: the left button only dismisses it, and the right button calls
 * RastarSDKPoxy.userExit and then dismisses. Its views are inflated in the constructor, not in
 * onCreateView, so updateContent can fill them before the dialog is shown. updateContent chooses
 * between a plain text title and a remote image loaded with Glide, and tapping the image opens a
 * target address in another app and closes the dialog.
 */
package com.solrotra.sdk.oversea.na.module.exit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.init.entity.ApiLogout;

public class ExitDialog extends BaseDialog<ExitDialog> {

    private TextView titleView;
    private ImageView imageView;
    private Button leftButton;
    private Button rightButton;

    private View rootView;
    private String tag = "ExitDialog";

    public ExitDialog(Context context) {
        super(context);
        // Inflating here means the fields already exist when a caller uses updateContent right
        // after construction.
        initView();
    }

    public ExitDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        initView();
    }

    private void initView() {
        LogUtils.d(tag + ": init()");
        rootView = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("rastar_sdk_exit_dialog", mContext), null);
        titleView = (TextView) rootView.findViewById(ResourcesUtils.getID("rs_exit_title", mContext));
        imageView = (ImageView) rootView.findViewById(ResourcesUtils.getID("rs_exit_image", mContext));
        leftButton = (Button) rootView.findViewById(ResourcesUtils.getID("rs_exit_left_btn", mContext));
        rightButton = (Button) rootView.findViewById(ResourcesUtils.getID("rs_exit_right_btn", mContext));
    }

    @Override
    public View onCreateView() {
        // Touching outside and pressing back both close the dialog without exiting.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit call runs before the dismiss.
                RastarSDKPoxy.getInstance().userExit();
                dismiss();
            }
        });
    }

    public void updateContent(@Nullable ApiLogout apiLogout) {
        // Both a null response and an empty dialog_url fall back to the text title.
        if (apiLogout == null) {
            setTitleVisible(true);
        } else {
            String dialogUrl = apiLogout.getDialog_url();
            if (TextUtils.isEmpty(dialogUrl)) {
                setTitleVisible(true);
            } else {
                setTitleVisible(false);
                // Glide loads the image asynchronously and center-crops it to fill the ImageView.
                Glide.with(mContext).load(dialogUrl).centerCrop().into(imageView);
                final String targetUrl = apiLogout.getTarget_url();
                // With no target address, this call adds no click listener to the image.
                if (!TextUtils.isEmpty(targetUrl)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the address with ACTION_VIEW through mContext, so whatever app
                            // handles that link takes over.
                            Uri uri = Uri.parse(targetUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                            LogUtils.d(tag + ": open target url--" + targetUrl);
                            dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Exactly one of the title and the image is visible at any time.
     */
    private void setTitleVisible(boolean isTitle) {
        if (isTitle) {
            titleView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
