/*
 * Turns server login replies into an AccountInfo and builds the floating-menu item lists held on
 * RSSdkCore. parseAccountInfo extracts the token and user detail and keeps the raw float_icon JSON
 * in floatConfig. parseFloatConfig later takes such JSON, fills extraFloatItems from the entries
 * under outsides and floatItems from its inside array. It attaches web URLs to gift and
 * customer-service entries, preloads icons, sorts both lists and expands the float menu.
 */
package com.solrotra.sdk.oversea.na.module.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.BrowserLauncher;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.floatwindow.utils.ImageCache;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.FloatItemDate;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.UserDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoParser {
    /**
     * Float menu JSON from the last successful login reply, kept for a later parseFloatConfig
     * call.
     */
    public static String floatConfig = "";
    /**
     * Get the account information is returned by the server.
     *
     * @param data
     *         server responded data
     *
     * @return if successfully return account information, else
     * return null.
     */

    public static AccountInfo parseAccountInfo(ResponseData data) {
        // Only code 200 is parsed; any other code returns null, and a missing access_token or
        // uinfo field also yields null through the JSONException path.
        AccountInfo accountInfo = null;
        if (data.getCode() == 200) {
            try {
                accountInfo = new AccountInfo();
                JSONObject temp = new JSONObject(data.getData());
                accountInfo.setAccess_token(temp.getString("access_token"));
                // The still-encoded user info is stored globally in SDKConstants.USER_INFO before
                // it is decoded with decodeSpecial and mapped onto UserDetail by Gson.
                SDKConstants.USER_INFO = temp.getString("uinfo");
                String base64UserInfo = SDKUtils.decodeSpecial(SDKConstants.USER_INFO);
                LogUtils.d("account_info:" + base64UserInfo);
                UserDetail userDetail = new Gson().fromJson(base64UserInfo, UserDetail.class);
                accountInfo.setUserDetail(userDetail);
                // optString means a missing float_icon does not fail the login parse.
                floatConfig = temp.optString("float_icon");
            } catch (JSONException e) {
                e.printStackTrace();
                accountInfo = null;
                LogUtils.d("get account info from response. exception -> " + e.toString());
            }
        }
        return accountInfo;
    }

    /**
     * Does nothing for null or empty json. Otherwise both lists on RSSdkCore are replaced with new
     * empty lists before parsing, so the earlier menu is discarded even if outsides then turns out
     * missing or malformed.
     */
    public static void parseFloatConfig(String json){
        if(!TextUtils.isEmpty(json)){
            RSSdkCore.getInstance().extraFloatItems = null;
            RSSdkCore.getInstance().floatItems = null;
            RSSdkCore.getInstance().extraFloatItems = new ArrayList<FloatItemDate>();
            RSSdkCore.getInstance().floatItems = new ArrayList<FloatItemDate>();
            ArrayList<String> urlArray = new ArrayList<>();
            try {
                JSONObject configData = new JSONObject(json);
                // outsides is itself a JSON object whose keys name menu entries. Key order does
                // not matter here because both lists are sorted afterwards.
                String outside = configData.optString("outsides");
                if(!TextUtils.isEmpty(outside)) {
                    JSONObject outsideObj = new JSONObject(outside);
                    Iterator<String> iterator = outsideObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        FloatItemDate single = null;
                        // inside holds an array of items for floatItems; it is handled separately
                        // and adds nothing to extraFloatItems.
                        if ("inside".equals(key)) {
                            parseInsideItems(urlArray, outsideObj.optString(key));
                            continue;
                        }else if ("gift_display".equals(key)) {
                            single = parseFloatItem(outsideObj.optString(key));
                            single.setDisplayType("gift_display");
                            // The gift page URL gets the common parameters and then a theme flag:
                            // themeMode "1" gives &theme=dark, and any other value gives
                            // &theme=light.
                            String url = new BrowserLauncher().appendCommonParams(RSSdkCore.getInstance().getActivity(),ApiUrls.GIFT);
                            if("1".equals(RSSdkCore.getInstance().session.themeMode))
                            {
                                url+="&theme=dark";
                            }else
                            {
                                url+="&theme=light";
                            }
                            single.setUrl(url);
                            RSSdkCore.getInstance().extraFloatItems.add(single);
                        }else if ("kefu_display".equals(key)) {
                            single = parseFloatItem(outsideObj.optString(key));
                            single.setDisplayType("kefu_display");
                            String url = new BrowserLauncher().appendCommonParams(RSSdkCore.getInstance().getActivity(),ApiUrls.CUSTOMER_SERVICE);
                            single.setUrl(url);
                            RSSdkCore.getInstance().extraFloatItems.add(single);
                        }else {
                            single = parseFloatItem(outsideObj.optString(key));
                            urlArray.add(single.getExtIcon());
                            urlArray.add(single.getExtAIcon());
                            RSSdkCore.getInstance().extraFloatItems.add(single);
                        }

                    }

                    LogUtils.d("urlArray ==" + urlArray.toString());
                    // Preloading, sorting and expanding the menu happen only when outsides was
                    // present and every entry parsed without a JSONException.
                    ImageCache.preloadImages(RSSdkCore.getInstance().getActivity(), urlArray);
                    sortOutsides(RSSdkCore.getInstance().extraFloatItems);
                    sortOutsides(RSSdkCore.getInstance().floatItems);
                    LogUtils.d("outsideArrayList ==" + RSSdkCore.getInstance().extraFloatItems.size());
                    LogUtils.d("insideArrayList ==" + RSSdkCore.getInstance().floatItems.size());

                    FloatManager.getInstance().expandMenu();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.d("json exception -> " + e.toString());
            }
        }
    }

    /**
     * Sorts in place by getOrder, highest first: orders 3, 1, 2 become 3, 2, 1. Equal orders
     * compare as 0, and Collections.sort is stable, so they keep their parsed order.
     */
    private static void sortOutsides(ArrayList<FloatItemDate> items)
    {
        Collections.sort(items, new Comparator<FloatItemDate>() {
            @Override
            public int compare(FloatItemDate first, FloatItemDate second) {
                return compareFloatItems(first,second);
            }
            private int compareFloatItems(FloatItemDate aOutside,FloatItemDate bOutside)
            {
                int result = 0;
                if(aOutside.getOrder()>bOutside.getOrder()){
                    result = -1;
                }else if (aOutside.getOrder()<bOutside.getOrder())
                {
                    result = 1;
                }
                return result;
            }
        });
    }

    private static FloatItemDate parseFloatItem(String data)
    {
        return (new Gson()).fromJson(data, FloatItemDate.class);
    }

    /**
     * Parses insideStr as a JSON array. Each element becomes a FloatItemDate appended to
     * RSSdkCore.floatItems, and gift and customer-service items get the same URLs as their outside
     * counterparts. Every inside item has both icons queued for preloading.
     */
    private static void parseInsideItems(ArrayList<String> urlArray,String insideStr)
    {
        JsonParser parser = new JsonParser();  //创建JSON解析器
        JsonArray insideArray = parser.parse(insideStr).getAsJsonArray();
        for (JsonElement element:insideArray) {
            FloatItemDate single = (new Gson()).fromJson(element,FloatItemDate.class);
            if ("gift_display".equals(single.getDisplayType())) {
                String url = new BrowserLauncher().appendCommonParams(RSSdkCore.getInstance().getActivity(),ApiUrls.GIFT);
                if("1".equals(RSSdkCore.getInstance().session.themeMode))
                {
                    url+="&theme=dark";
                }else
                {
                    url+="&theme=light";
                }
                single.setUrl(url);
            } else if ("kefu_display".equals(single.getDisplayType())) {
                String url = new BrowserLauncher().appendCommonParams(RSSdkCore.getInstance().getActivity(),ApiUrls.CUSTOMER_SERVICE);
                single.setUrl(url);
            }
            urlArray.add(single.getExtIcon());
            urlArray.add(single.getExtAIcon());
            RSSdkCore.getInstance().floatItems.add(single);
        }
    }
}
