/*
 * Builds a panel window that holds a page area and a column of side items, slides it in and out
 * from the screen edge, and forwards back-key, touch-down and shrink-button events to a
 * FloatWindowListener. attach must run first: it inflates the views, builds the window params,
 * creates the page manager and shows the "bindAccount" page. switchPage swaps the page area's
 * content and then rebuilds the side items through populateSideItems and layoutSideItems.
 * showWindow adds the window once and calls onStop on every page and side item view. hideWindow
 * removes the window only when its slide-out animation ends.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.CustomerSideData;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.FloatItemDate;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.MoreDate;
import com.solrotra.sdk.oversea.na.module.floatwindow.floatutils.window.FloatWindowUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.FloatWebView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.RastarWebView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.custom.FWContainerView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.custom.FWContentView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.custom.FWSideContentView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Receives key and touch events from the container view through the two handler interfaces, and
 * shrink-button clicks through onClick.
 */
public class FloatWindowView implements View.OnClickListener, FWContainerView.KeyEventHandler,
        FWContainerView.TouchEventHandler {

    /**
     * Each callback is invoked directly from this class's event methods, so a listener must be set
     * through attach before events arrive.
     */
    public interface FloatWindowListener {
        void onShrinkClick();

        void onTouchDown();

        void onBackPressed();
    }

    private FloatWindowListener listener;
    
    private WindowManager windowManager;
    private FWContainerView contentContainer; // 总的容器
    private LinearLayout contentWrapper; // 左(右)面板
    private ImageButton shrinkButton; // 缩小悬浮窗按钮
    private WindowManager.LayoutParams layoutParams; // 悬浮窗属性
    private FWContentView contentView; // 左面板容器

    private FWSideContentView sideContainer; // 侧面项容器
    private LinearLayout parentLayout;
    private LinearLayout sideLayout;
    private TextView sideLine;
    private Handler handler = new Handler(Looper.myLooper());
    private boolean attached = false;

    /**
     * Replaced with a new instance by reloadWithType, which drops every page built before.
     */
    public FloatPageManager functionViewManager;
    public FloatSideItemFactory sideMenu;
    // 侧面项集合
    public ArrayList<CustomerSideData> sideItems = new ArrayList<CustomerSideData>();
    /**
     * Rebuilt from the core's floatItems on every populateSideItems call, one entry per item in
     * the same order.
     */
    public ArrayList<MoreDate> moreItems = new ArrayList<MoreDate>();
    public long lastUpdateTime;
    public Context context;

    // 横竖屏比例设置
    private float landscapeWidthRatio = 1.0f * 0.5f;
    /**
     * The panel is 50% of the screen width in landscape and 90% in portrait, and each side item is
     * 15% or 10% of the screen height. For example, a 1920x1080 landscape screen gives a 960-wide
     * panel and items 162 tall.
     */
    private float portraitWidthRatio = 1.0f * 0.9f;
    private float landscapeItemHeightRatio = 1.0f * 0.15f;
    private float portraitItemHeightRatio = 1.0f * 0.1f;

    /**
     * Set for the duration of switchPage so that a nested switchPage call made while a page is
     * being added is ignored. It is cleared before the side items are rebuilt.
     */
    private boolean switching = false;

    public FloatWindowView(Context context) {
        this.context = context;
    }

    /**
     * Order matters here: switchPage needs the inflated contentView and the page manager, and it
     * also builds sideMenu, which showWindow later reads. switchPage already lays out the side
     * items, so the final layoutSideItems call redoes that same layout.
     */
    public FloatWindowView attach(FloatWindowListener listener) {
        this.listener = listener;
        initViews();
        initWindowParams();
        functionViewManager = new FloatPageManager(this.context, this);
        functionViewManager.init();
        switchPage("bindAccount", null, 0, false);
        layoutSideItems();
        return this;
    }

    /**
     * Looks up each child by resource name and sizes the wrapper for the current orientation. The
     * width follows the ratios, and the height is always the full screen height.
     */
    private void initViews() {
        if (windowManager == null) {
            this.windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        // 生成容器View
        contentContainer = (FWContainerView) LayoutInflater.from(context)
                .inflate(ResourcesUtils.getLayoutID(
                        "rastar_sdk_float_window_layout", context), null);

        contentView = (FWContentView) contentContainer
                .findViewById(ResourcesUtils.getID("rs_fw_container_ly",
                        context));

        shrinkButton = (ImageButton) contentContainer
                .findViewById(ResourcesUtils
                        .getID("rs_fw_shrink_btn", context));

        contentWrapper = (LinearLayout) contentContainer
                .findViewById(ResourcesUtils.getID("rs_fw_wrapper_ly", context));
        sideContainer = (FWSideContentView) contentContainer
                .findViewById(ResourcesUtils.getID("rs_fl_side_container_ly",
                        context));

        sideLayout = (LinearLayout) contentContainer
                .findViewById(ResourcesUtils.getID("rs_fl_side_container",
                        context));
        sideLine = (TextView) contentContainer
                .findViewById(ResourcesUtils.getID("rs_fl_side_line", context));

        parentLayout = (LinearLayout) contentContainer
                .findViewById(ResourcesUtils.getID("rs_fw_parent_ly", context));

        if (ScreenUtils.isLandscape()) {
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentWrapper
                    .getLayoutParams();
            contentLayoutParams.width = (int) (ScreenUtils.getScreenWidth() * landscapeWidthRatio);
            contentLayoutParams.height = ScreenUtils.getScreenHeight();
            contentWrapper.setLayoutParams(contentLayoutParams);
        } else {
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentWrapper
                    .getLayoutParams();
            contentLayoutParams.width = (int) (ScreenUtils.getScreenWidth() * portraitWidthRatio);
            contentLayoutParams.height = ScreenUtils.getScreenHeight();
            contentWrapper.setLayoutParams(contentLayoutParams);
        }

        // Runs after the lookups above because it sets backgrounds on parentLayout, sideLayout,
        // shrinkButton and sideLine.
        applyTheme();

        contentContainer.setKeyEventHandler(this);
        contentContainer.setTouchEventHandler(this);
        shrinkButton.setOnClickListener(this);

    }
    /**
     * Replaces both lists with new ones rather than clearing them, so a reference to an old list
     * keeps the old items. The account item always comes first, then the extra items in their
     * given order, then "more" only when floatItems is not empty. Extra items whose display type is
     * "gift_display" or "kefu_display" become "sideWeb"; every other display type becomes "otherBtn".
     * selectIndex is passed to the factory as the selected item.
     */
    public void populateSideItems(int selectIndex) {
        sideItems = null;
        moreItems = null;
        sideItems = new ArrayList<CustomerSideData>();
        moreItems = new ArrayList<MoreDate>();

        // The extra items are read by index from the core list; only the display type decides
        // whether an item becomes "sideWeb" or "otherBtn".
        int s = RSSdkCore.getInstance().extraFloatItems.size();

        sideItems.add(new CustomerSideData(new FloatItemDate(context
                .getResources().getString(
                        ResourcesUtils.getStringID("rastar_sdk_text_account",
                                context))), "sideAccount"));

        for (int i = 0; i < s; i++) {
            if ("gift_display".equals(RSSdkCore.getInstance().extraFloatItems
                    .get(i).getDisplayType())
                    || "kefu_display".equals(RSSdkCore
                    .getInstance().extraFloatItems.get(i).getDisplayType())) {
                sideItems.add(new CustomerSideData(
                        RSSdkCore.getInstance().extraFloatItems.get(i),
                        "sideWeb"));
            } else {
                sideItems.add(new CustomerSideData(
                        RSSdkCore.getInstance().extraFloatItems.get(i),
                        "otherBtn"));
            }
        }
        if (RSSdkCore.getInstance().floatItems.size() != 0) {
            sideItems.add(new CustomerSideData(new FloatItemDate(context
                    .getResources().getString(
                            ResourcesUtils.getStringID("rastar_sdk_more",
                                    context))), "sideMore"));
        }

        for (FloatItemDate item : RSSdkCore.getInstance().floatItems) {
            moreItems.add(new MoreDate(item));
        }
        // A new factory is built on every call; its views are only put on screen by the following
        // layoutSideItems.
        sideMenu = new FloatSideItemFactory(context, this, sideItems);
        sideMenu.createItems(selectIndex);
    }

    /**
     * A themeMode of "1" picks orientation-specific backgrounds and a black divider line. Any
     * other value, including null, picks the light background for both orientations, with only the
     * shrink icon differing by orientation, and a gray line.
     */
    private void applyTheme() {
        if ("1".equals(RSSdkCore.getInstance().session.themeMode)) {
            if (ScreenUtils.isLandscape()) {
                parentLayout.setBackgroundResource(ResourcesUtils
                        .getDrawableID("rastar_sdk_float_bg_l", context));
                sideLayout.setBackgroundResource(ResourcesUtils.getDrawableID(
                        "rastar_sdk_float_bg_l", context));
                shrinkButton
                        .setBackgroundResource(ResourcesUtils.getDrawableID(
                                "rastar_sdk_float_shrink_icon_l", context));
            } else {
                parentLayout.setBackgroundResource(ResourcesUtils
                        .getDrawableID("rastar_sdk_float_bg_p", context));
                sideLayout.setBackgroundResource(ResourcesUtils.getDrawableID(
                        "rastar_sdk_float_bg_p", context));
                shrinkButton
                        .setBackgroundResource(ResourcesUtils.getDrawableID(
                                "rastar_sdk_float_shrink_icon_p", context));
            }
            sideLine.setBackgroundResource(ResourcesUtils.getColorID(
                    "rastar_sdk_color_black", context));

        } else {
            if (ScreenUtils.isLandscape()) {
                parentLayout.setBackgroundResource(ResourcesUtils
                        .getDrawableID("rastar_sdk_float_light_bg", context));
                sideLayout.setBackgroundResource(ResourcesUtils.getDrawableID(
                        "rastar_sdk_float_light_bg", context));
                shrinkButton
                        .setBackgroundResource(ResourcesUtils.getDrawableID(
                                "rastar_sdk_float_light_shrink_l", context));
            } else {
                parentLayout.setBackgroundResource(ResourcesUtils
                        .getDrawableID("rastar_sdk_float_light_bg", context));
                sideLayout.setBackgroundResource(ResourcesUtils.getDrawableID(
                        "rastar_sdk_float_light_bg", context));
                shrinkButton
                        .setBackgroundResource(ResourcesUtils.getDrawableID(
                                "rastar_sdk_float_light_shrink_p", context));
            }
            sideLine.setBackgroundResource(ResourcesUtils.getColorID(
                    "rastar_sdk_text_gray", context));
        }
    }

    /**
     * Gravity START in landscape and END in portrait places the panel on the edge that slideIn and
     * slideOut animate from. Without FLAG_NOT_FOCUSABLE the window can take focus, so back-key
     * events reach the container's key handler.
     */
    private void initWindowParams() {
        FloatWindowUtils.prepareWindow(context);

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, 1);

        if (ScreenUtils.isLandscape()) {
            layoutParams.gravity = Gravity.START;
        } else {
            layoutParams.gravity = Gravity.END;
        }
        layoutParams.x = 0;
        layoutParams.y = 0;

    }

    /**
     * Clears the container, adds one view per factory item, and then sets the height of the first
     * sideItems.size() children. This assumes the factory made exactly one view per side item. If
     * sideMenu is null, the container is just left empty.
     */
    public void layoutSideItems() {
        // 清除侧面项
        sideContainer.removeAllViews();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if (sideMenu != null) {
            for (BaseView baseView : sideMenu.getItemViews()) {
                sideContainer.addView(baseView.getRootView(), params);
            }

            // Example: on a 1080-tall portrait screen, each item gets a height of (int)(1080 *
            // 0.1) = 108.
            for (int i = 0; i < sideItems.size(); i++) {
                View view = sideContainer.getChildAt(i);
                LinearLayout.LayoutParams layoutParams;

                if (ScreenUtils.isLandscape()) {
                    layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.height = (int) (ScreenUtils.getScreenHeight() * landscapeItemHeightRatio);
                } else {
                    layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.height = (int) (ScreenUtils.getScreenHeight() * portraitItemHeightRatio);
                }
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The page name picks which page's view fills the content area. An unknown name leaves the
     * area empty but still rebuilds the side items. tag becomes the selected side item index.
     * isMore is only used by "webService".
     */
    public void switchPage(String page, String url, int tag,
                           boolean isMore) {
        if (!switching) {
            switching = true;
            // 根据页面选择对应inflate
            contentView.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            if (page.equals("bindAccount")) {
                contentView.addView(functionViewManager.getPage(page).getRootView(),
                        params);
            } else if (page.equals("bindEmail")) {
                contentView.addView(functionViewManager.getPage(page).getRootView(),
                        params);
            } else if (page.equals("changeBound")) {
                contentView.addView(functionViewManager.getPage(page).getRootView(),
                        params);
            } else if (page.equals("bindSuccess")) {
                contentView.addView(functionViewManager.getPage(page).getRootView(),
                        params);
            } else if (page.equals("guestSwitchAccount")) {
                contentView.addView(functionViewManager.getPage(page).getRootView(),
                        params);
            } else if (page.equals("normalSwitchAccount")) {
                contentView.addView(functionViewManager.getPage(page).getRootView(),
                        params);
            } else if (page.equals("moreLayount")) {
                contentView.addView(functionViewManager.getPage(page).getRootView(),
                        params);
            } else if (page.equals("webService")) {

                // Any earlier SdkWebview held by the page is cleared and destroyed before
                // createView makes the view shown for the new url.
                FloatWebView webView = (FloatWebView) functionViewManager
                        .getPage(page);

                SdkWebview cacheWeb = webView.getWebView();

                if (cacheWeb != null) {
                    cacheWeb.clearHistory();
                    cacheWeb.destroy();
                }

                webView.setBackToMore(isMore);
                webView.setUrl(url);

                contentView.addView(webView.createView(), params);
            } else if (page.equals("rastarWebService")) {

                RastarWebView webView = (RastarWebView) functionViewManager
                        .getPage(page);

                SdkWebview cacheWeb = webView.getWebView();

                if (cacheWeb != null) {
                    cacheWeb.clearHistory();
                    cacheWeb.destroy();
                }

                webView.setUrl(url);

                contentView.addView(webView.createView(), params);
            }
            switching = false;
            populateSideItems(tag);
            layoutSideItems();

        }
    }


	/**
	 * Only the first call while detached adds the window and plays the slide-in. Every call,
	 * attached or not, calls onStop on all pages and side item views, and needs sideMenu from a
	 * previous switchPage.
	 */
	public void showWindow() {
		if (!attached) {
			windowManager.addView(contentContainer, layoutParams);
			attached = true;
			slideIn(contentWrapper, context);
		}

		Iterator<Map.Entry<String, BaseView>> iterator = functionViewManager
				.getPages().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BaseView> next = iterator.next();
			BaseView baseView = next.getValue();
			baseView.onStop();
		}

		for (BaseView baseView : sideMenu.getItemViews()) {
			baseView.onStop();
		}
	}
	
	/**
	 * Each call discards the existing pages by building a new manager. Any view type other than
	 * the three listed, including null, opens "bindAccount". The window is then shown.
	 */
	public void reloadWithType(RSFunctionViewType viewType) {
		functionViewManager = null;
		functionViewManager = new FloatPageManager(context, this);
		functionViewManager.init();
		
		if (viewType == RSFunctionViewType.RSEmailTypeBind) {
			switchPage("bindEmail", null, 0, false);
		} else if (viewType == RSFunctionViewType.RSGuestTypeSwitchAccount) {
			switchPage("guestSwitchAccount", null, 0, false);
		} else if (viewType == RSFunctionViewType.RSUserTypeSwitchAccount) {
			switchPage("normalSwitchAccount", null, 0, false);
		} else {
			switchPage("bindAccount", null, 0, false);
		}
		
		showWindow();
	}
	
	/**
	 * The window stays attached, and attached stays true, until the 200 ms slide-out ends. A
	 * showWindow call during that time does not add the window again.
	 */
	public void hideWindow() {
		if (attached) {
			slideOut(contentWrapper, context);
		}
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == shrinkButton.getId()) {
			listener.onShrinkClick();
		}
	}

	
	/**
	 * Reacting only on key release keeps a single back press from firing twice, once for the down
	 * event and once for the up event.
	 */
	@Override
	public void onKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			listener.onBackPressed();
		}
	}

	
	/**
	 * Only the initial press is reported; move and up events are ignored.
	 */
	@Override
	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			listener.onTouchDown();
		}
	}

	
	/**
	 * Starts the panel off screen by its width and slides it to its resting place over 200 ms.
	 * Before the first layout, getWidth() is 0, so the width is computed from the ratios instead.
	 * For example, a 1080-wide portrait screen starts at (int)(1080 * 0.9) = 972 to the right. In
	 * landscape the offset is negative, which starts the panel from the left to match START
	 * gravity.
	 */
	private void slideIn(View view, Context pContext) {

		Animation translateAnimation;
		if (ScreenUtils.isLandscape()) {
			if (view.getWidth() == 0) {
				translateAnimation = new TranslateAnimation(-(int) (ScreenUtils
						.getScreenWidth() * landscapeWidthRatio), 0, 0, 0);
			} else {
				translateAnimation = new TranslateAnimation(-view.getWidth(),
						0, 0, 0);
			}
		} else {
			if (view.getWidth() == 0) {
				translateAnimation = new TranslateAnimation((int) (ScreenUtils
						.getScreenWidth() * portraitWidthRatio), 0, 0, 0);
			} else {
				translateAnimation = new TranslateAnimation(view.getWidth(), 0,
						0, 0);
			}
		}

		translateAnimation.setDuration(200);
		// setFillAfter keeps the panel at the animation's end position after the animation
		// finishes.
		translateAnimation.setFillAfter(true);
		view.startAnimation(translateAnimation);
	}

	
	/**
	 * Slides the panel off toward its own edge by its current width. The listener is attached
	 * right after startAnimation, before the animation starts on a later frame, so onAnimationEnd
	 * still fires.
	 */
	private void slideOut(final View view, Context pContext) {
		TranslateAnimation translateAnimation = null;
		if (ScreenUtils.isLandscape()) {
			translateAnimation = new TranslateAnimation(0, -view.getWidth(), 0,
					0);
		} else {
			translateAnimation = new TranslateAnimation(0, view.getWidth(), 0,
					0);
		}
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);
		view.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removing the window only after the animation ends lets the slide-out be seen;
				// clearing attached afterwards allows showWindow to add it again.
				windowManager.removeView(contentContainer);
				attached = false;
			}
		});
	}
}
