/*
 * Builds a loading dialog entirely in code, with no layout file: a rounded, partly transparent
 * black box holding a spinner above a text line.
 */
package com.solrotra.sdk.oversea.na.framework.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

/**
 * Small progress dialog: a spinner above one line of text.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 16 dp in pixels, for example 48 at density 3.0; the corner radius is half of it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB color: the top byte is the alpha, so the box is see-through black.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // If the host app has no rastar_sdk_loading string, the id is 0 and setText throws
        // Resources.NotFoundException.
        messageView.setText(ResourcesUtils.getStringID("rastar_sdk_loading", context));
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setLoadingMessage(String message) {
        // Replaces the default text; it works before or after show because the view already
        // exists.
        messageView.setText(message);
    }
}
