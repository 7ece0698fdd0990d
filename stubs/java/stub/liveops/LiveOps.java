// Stand-in for the LiveOps push service: keeps the icon style and the client-push settings the
// app gives it and applies them to the client notification it posts through NotificationManager
// when a client push comes due (deliverClientPush, called by a host or test): small icon by
// drawable name, colour, and with an icon style a large icon in its colours (style also in the
// extras; restoreDefault 1 drops the style).
package stub.liveops;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class LiveOps {

    public static final String CHANNEL_ID = "liveops_client_push";
    public static final String EXTRA_ICON_COLOR = "liveops.icon_color";
    public static final String EXTRA_ICON_BACKGROUND = "liveops.icon_background";
    public static final String EXTRA_GCM = "liveops.gcm";

    private static final LiveOps INSTANCE = new LiveOps();

    private String iconColor;
    private String iconBackground;
    private int notifyId;
    private String iconName;
    private int color;
    private boolean gcm;

    public static LiveOps getInstance() {
        return INSTANCE;
    }

    public synchronized void setNotificationIconStyle(String iconColor, String iconBackground, int restoreDefault) {
        this.iconColor = restoreDefault == 1 ? null : iconColor;
        this.iconBackground = restoreDefault == 1 ? null : iconBackground;
    }

    public synchronized void setClientPush(int notifyId, String iconName, int color, boolean gcm) {
        this.notifyId = notifyId;
        this.iconName = iconName;
        this.color = color;
        this.gcm = gcm;
    }

    /** Posts the due client push with the current settings and returns it. */
    public synchronized Notification deliverClientPush(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "LiveOps", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = iconName == null ? 0 : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        if (icon == 0) {
            icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        }
        builder.setSmallIcon(icon).setColor(color).setContentTitle(title).setContentText(text).setAutoCancel(true);
        builder.getExtras().putBoolean(EXTRA_GCM, gcm);
        if (iconColor != null && iconBackground != null) {
            Bitmap large = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(large);
            canvas.drawColor(Color.parseColor(iconBackground));
            Drawable drawable = context.getResources().getDrawable(icon, null);
            drawable.setColorFilter(Color.parseColor(iconColor), PorterDuff.Mode.SRC_IN);
            drawable.setBounds(16, 16, 80, 80);
            drawable.draw(canvas);
            builder.setLargeIcon(large);
            builder.getExtras().putString(EXTRA_ICON_COLOR, iconColor);
            builder.getExtras().putString(EXTRA_ICON_BACKGROUND, iconBackground);
        }
        Notification notification = builder.build();
        manager.notify(notifyId, notification);
        return notification;
    }
}
