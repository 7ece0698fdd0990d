/*
 * Keeps one shared manager that owns the floating ball and the expanded menu window, and switches
 * between them. init must run first: it builds both views and wires their listeners. A ball tap
 * hides the ball and opens the menu, or the bind page after showCleanCache, and closing the menu
 * recomputes the red-dot hint and brings the ball back. show, showCleanCache and onResume first
 * check the overlay permission; without it they open PermissionSettingDialog, and the settings
 * result returns through onActivityResult to retry. visible follows the host's show and hide
 * calls, while hidden alone decides whether refreshFloat shows the ball.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.module.floatwindow.floatutils.window.FloatWindowUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatBallView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.BindInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.UserDetail;

/**
 * 悬浮窗的管理类
 */

public class FloatManager {

    /**
     * Created lazily by createInstance; release sets it back to null, so the next getInstance
     * builds a new manager with no views until init runs again.
     */
    private static FloatManager instance = null;

    private FloatBallView floatView;
    private FloatWindowView floatMenu;

    private Context context;

    /**
     * Passed to the permission dialog for startActivityForResult and matched in onActivityResult
     * to recognise the return from the overlay settings page.
     */
    public static final int OVERLAY_REQUEST_CODE = 20719;

    /**
     * 标记悬浮窗是否被初始化
     */
    private boolean initialized = false;

    /**
     * 是否处于调用data clean的状态
     */
    private boolean cleanCacheMode = false;

    /**
     * 记录外部是否显示
     */
    private boolean visible = false;

    /**
     * This flag is set only through setHidden and read only by refreshFloat. The ball stays hidden
     * until the game shows it (RSSdkCore.showFloatWindow).
     */
    private boolean hidden = true;

    private FloatManager() {

    }

    /**
     * The null check is repeated inside the class lock, so two threads that both saw null in
     * getInstance still get the same object.
     */
    private static FloatManager createInstance() {
        synchronized (FloatManager.class) {
            if (instance == null) {
                instance = new FloatManager();
            }
            return instance;
        }
    }

    public static FloatManager getInstance() {
        return instance == null ? createInstance() : instance;
    }

    /**
     * 初始化悬浮窗。
     *
     * @param context 上下文
     */
    public void init(Context context) {
        LogUtils.d("FloatManager : init().");
        // The context is replaced on every call, even after initialization, so canShowFloat and
        // the dialog use the newest one while the views keep the one they were built with.
        this.context = context;
        if (!initialized) {
            //初始化悬浮球
            floatView = new FloatBallView(context);
            floatView.setListener(new FloatBallView.FloatBallListener() {
                @Override
                public void onBallClick() {
                    // After showCleanCache the first tap opens the bind page instead of the menu;
                    // the flag is cleared on either branch, so later taps open the menu.
                    if (cleanCacheMode) {
                        floatView.hide();
                        floatMenu.reloadWithType(RSFunctionViewType.RSFunctionTypeBind);
                    } else {
                        floatView.hide();
                        floatMenu.showWindow();
                    }
                    cleanCacheMode = false;
                }
            });
            //初始化悬浮窗
            floatMenu = new FloatWindowView(context);
            floatMenu.attach(new FloatWindowView.FloatWindowListener() {
                @Override
                public void onShrinkClick() {
                    // All three ways of closing the menu run the same steps: recompute the red
                    // dot, let refreshFloat show the ball unless hidden is set, then hide the
                    // menu.
                    floatView.setRedVisible(shouldShowBindHint());
                    refreshFloat();
                    floatMenu.hideWindow();
                }

                @Override
                public void onTouchDown() {
                    floatView.setRedVisible(shouldShowBindHint());
                    refreshFloat();
                    floatMenu.hideWindow();
                }

                @Override
                public void onBackPressed() {
                    floatView.setRedVisible(shouldShowBindHint());
                    refreshFloat();
                    floatMenu.hideWindow();
                }
            });
            initialized = true;
        }
    }

    /**
     * 显示悬浮窗。
     */
    public void show() {
        // Returns without effect before init or when the SDK has the float window switched off;
        // visible stays as it was.
        if (floatView == null || floatMenu == null || !RSSdkCore.getInstance().floatWindowEnabled) {
            return;
        }
        LogUtils.d("FloatManager : show()");
        // visible is set only when the permission is present, so a show that ends in the dialog is
        // not repeated by onResume; onActivityResult calls show again once the permission is
        // granted.
        if (canShowFloat()) {
            floatView.setRedVisible(shouldShowBindHint());
            refreshFloat();
            floatMenu.hideWindow();
            visible = true;
        } else {
            showOverlayPermissionDialog();
        }
    }

    /**
     * 显示悬浮窗，并显示绑定界面
     */
    public void showCleanCache() {
        if (floatView == null || floatMenu == null || !RSSdkCore.getInstance().floatWindowEnabled) {
            return;
        }
        LogUtils.d("FloatManager : cleanCacheShow()");
        // Set before the permission check so that, if the dialog path is taken, onActivityResult
        // sees it and retries with showCleanCache rather than show.
        cleanCacheMode = true;
        if (canShowFloat()) {
            floatView.setRedVisible(shouldShowBindHint());
            refreshFloat();
            floatMenu.hideWindow();
            visible = true;
        } else {
            showOverlayPermissionDialog();
        }
    }

    /**
     * 隐藏悬浮窗。
     */
    public void hide() {
        if (floatMenu == null || floatView == null) {
            return;
        }
        LogUtils.d("FloatManager : hide()");
        floatView.hide();
        floatMenu.hideWindow();
        // Clearing visible stops onResume from bringing the views back until show is called again.
        visible = false;
    }

    /**
     * Opens the window on the page the type names (see FloatWindowView.reloadWithType). It has no
     * null check, so call it only after init.
     */
    public void onFunctionSelected(RSFunctionViewType type) {
        floatView.hide();
        floatMenu.reloadWithType(type);
        cleanCacheMode = false;
    }

    public void onResume() {
        // Acts only if the host had shown the float and leaves visible unchanged, so while the
        // permission is missing every resume opens the dialog again.
        if (!visible || floatView == null || floatMenu == null || !RSSdkCore.getInstance().floatWindowEnabled) {
            return;
        }
        LogUtils.d("FloatManager : handle OnResume -> show");
        if (canShowFloat()) {
            floatView.setRedVisible(shouldShowBindHint());
            refreshFloat();
            floatMenu.hideWindow();
        } else {
            showOverlayPermissionDialog();
        }
    }

    public void onPause() {
        // Hides both views but keeps visible true, so the next onResume restores them; unlike
        // onResume it does not check floatWindowEnabled.
        if (!visible || floatView == null || floatMenu == null) {
            return;
        }
        LogUtils.d("FloatManager : handle on pause -> hide.");
        floatView.hide();
        floatMenu.hideWindow();
    }

    /**
     * 是否进行绑定账号提示（显示悬浮球一处的小红点）
     *
     * @return boolean, true:显示红点， false:不显示
     */
    private boolean shouldShowBindHint() {
        // True only when bind info exists and none of email, Google Play or Facebook is bound: all
        // three false gives true and the red dot, while any one true gives false. A missing
        // account, detail or bind info also gives false.
        AccountInfo accountInfo = RSSdkCore.getInstance().getAccountInfo();
        if (accountInfo != null) {
            UserDetail detail = accountInfo.getUserDetail();
            if (detail != null) {
                BindInfo bindInfo = detail.getBind_info();
                if (bindInfo != null && !bindInfo.isEmail() && !bindInfo.isGoogle_play() && !bindInfo.isFace_book()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After this getInstance returns a new manager, so init must run again before the views exist.
     */
    public void release() {
        floatView = null;
        floatMenu = null;
        instance = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this manager's request code on API 23 and later is handled; if the user granted the
        // permission the blocked call is repeated, otherwise nothing happens.
        if (requestCode == OVERLAY_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                if (cleanCacheMode) {
                    showCleanCache();
                } else {
                    show();
                }
            }
        }
    }

    /**
     * 设置悬浮球的显示状态
     */
    public void setHidden(boolean hidden) {
        // Takes effect at once; with hidden true the ball stays hidden even while visible is true,
        // including after later menu closes.
        this.hidden = hidden;
        refreshFloat();
    }


    /**
     * 展开悬浮窗浮动菜单
     */
    public void expandMenu() {
        floatMenu.populateSideItems(0);
        floatMenu.layoutSideItems();
    }

    /**
     * The permission is needed only when the window type is TYPE_PHONE on API 23 or later; any
     * other window type from FloatWindowUtils returns true at once.
     */
    private boolean canShowFloat() {
        // if android version < 6, then we can draw over other apps directly. No permission needed.
        return FloatWindowUtils.getWindowType(context) != WindowManager.LayoutParams.TYPE_PHONE
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context);
    }

    /**
     * show dialog to remind user to grant overlay permission manually
     * 用悬浮窗的方式绘制其他应用的界面需要该权限，如果不授予该权限，不能弹出悬浮的球和菜单
     */
    private void showOverlayPermissionDialog() {
        PermissionSettingDialog dialog = new PermissionSettingDialog(context, new PermissionSettingDialog.OnRefuseListener() {
            @Override
            public void onRefuse() {
                LogUtils.d("FloatManager : refuse drawing over other apps.");
            }
        }, OVERLAY_REQUEST_CODE);
        dialog.show();
    }

    private void refreshFloat() {
        // Only the ball is affected, never the menu; before init or after release this does
        // nothing.
        if (floatView != null) {
            if (hidden) {
                floatView.hide();
            } else {
                floatView.show();
            }
        }
    }
}
