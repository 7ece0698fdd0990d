/*
 * Unity activity that connects the game to the SDK. onCreate builds one shared callback that turns
 * SDK status codes into "event|data" strings and starts SDK init on the UI thread. The lifecycle,
 * activity-result, intent and permission overrides each pass the event on to the SDK after calling
 * super. The public rastarabroad* methods start SDK actions, and their results reach Unity through
 * invokeUnity. invokeUnity delivers a message only when a target has been registered with
 * setUnityWrapper under the module "rastarabroad"; otherwise the message is dropped.
 */
package com.syrino.ly11;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

public class UnityWrapper extends UnityPlayerActivity {

    /**
     * Unity target for one module: the GameObject name and the method name passed to
     * UnitySendMessage.
     */
    class UnityCallback {
        public String game_object_name = "";
        public String function_name = "";
    }

    /**
     * Every SDK event is routed under this key, so setUnityWrapper must be called with exactly
     * this module name for any result to reach Unity.
     */
    private static final String MODULE_RASTARABROAD = "rastarabroad";

    /**
     * Module-to-target map, created in onCreate, so setUnityWrapper and invokeUnity work only
     * after onCreate has run.
     */
    private HashMap<String,UnityCallback> unity_callback = null;
    private RastarCallback rastar_callback = null;
    /**
     * -1 until the SDK reports an init result, then 0 on success or 1 on failure; read through
     * rastarabroadGetInitState.
     */
    private int rastar_init_state = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unity_callback = new HashMap<String,UnityCallback>();
        // Shared callback for init, exit, login, switch, bind, logout, pay and share results;
        // codes not listed in the switch are ignored. Each case sends "name|data", so
        // SDK_LOGIN_SUCCESS with data "abc" becomes "login_success|abc", and a null data becomes
        // "login_success|null" through string concatenation.
        rastar_callback = new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                switch (result.code) {
                    case StatusCode.SDK_INIT_SUCCESS: {
                        // The state is stored before Unity is notified, so a poll made from the
                        // init_success handler already sees 0.
                        rastar_init_state = 0;
                        String param = "init_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_INIT_FAIL: {
                        // Failure cases also log the full result under the tag "ly11" before
                        // notifying Unity.
                        Log.d("ly11",result.toString());
                        rastar_init_state = 1;
                        String param = "init_fail"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_EXIT_SUCCESS: {
                        String param = "exit_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_LOGIN_SUCCESS: {
                        String param = "login_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_LOGIN_FAIL: {
                        Log.d("ly11",result.toString());
                        String param = "login_fail"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_LOGIN_CANCEL: {
                        String param = "login_cancel"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS: {
                        String param = "switch_account_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_SWITCH_ACCOUNT_FAIL: {
                        Log.d("ly11",result.toString());
                        String param = "switch_account_fail"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_SWITCH_ACCOUNT_CANCEL: {
                        String param = "switch_account_cancel"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_ACCOUNT_BIND_SUCCESS: {
                        String param = "account_bind_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_LOGOUT: {
                        String param = "logout"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_PAY_SUCCESS: {
                        String param = "pay_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_PAY_FAIL: {
                        Log.d("ly11",result.toString());
                        String param = "pay_fail"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_PAY_CANCEL: {
                        String param = "pay_cancel"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_PAY_VERIFY_FAILED: {
                        Log.d("ly11",result.toString());
                        String param = "pay_verify_failed"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_PAY_CONSUME_FAILED: {
                        Log.d("ly11",result.toString());
                        String param = "pay_consume_failed"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_PAY_NOTIFY_DELIVERY_FAILED: {
                        Log.d("ly11",result.toString());
                        String param = "pay_notify_delivery_failed"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_SHARE_SUCCESS: {
                        String param = "share_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_SHARE_FAILED: {
                        Log.d("ly11",result.toString());
                        String param = "share_fail"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case StatusCode.SDK_SHARE_CANCEL: {
                        String param = "share_cancel"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                }
            }
        };

        // 初始化Rastar SDK
        final Activity ua = this;
        // SDK init is posted to the UI thread, and its outcome arrives later through
        // rastar_callback as init_success or init_fail.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              RastarSDKPoxy.getInstance().init(ua,"YOUR_APP_KEY",rastar_callback);
                          }
                      }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first, then forwards the event to the SDK.
        RastarSDKPoxy.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RastarSDKPoxy.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RastarSDKPoxy.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RastarSDKPoxy.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RastarSDKPoxy.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RastarSDKPoxy.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results, new intents and permission results delivered to this activity are
        // passed on so the SDK receives them too.
        RastarSDKPoxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RastarSDKPoxy.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RastarSDKPoxy.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The toast is posted to the UI thread, so this method can be called from any thread.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Registering the same module a second time replaces its earlier target.
     */
    public void setUnityWrapper(String module,String game_object_name,String function_name) {
        UnityCallback uc = new UnityCallback();
        uc.game_object_name = game_object_name;
        uc.function_name = function_name;
        unity_callback.put(module,uc);
    }

    /**
     * When no target is registered for the module, the message is dropped without any error.
     */
    public void invokeUnity(String module,String param) {
        UnityCallback uc = unity_callback.get(module);
        if (uc != null) {
            UnityPlayer.UnitySendMessage(uc.game_object_name,uc.function_name,param);
        }
    }

    /**
     * Replies synchronously with "get_app_config_success|appId|cchId|mdId|sdkVersion", built from
     * the SDK's getters.
     */
    public void rastarabroadGetAppConfig() {
        String app_id = RastarSDKPoxy.getInstance().getAppID();
        String cch_id = RastarSDKPoxy.getInstance().getCCHID();
        String md_id = RastarSDKPoxy.getInstance().getMDID();
        String sdk_version = RastarSDKPoxy.getInstance().getSDKVersion();
        RastarSDKPoxy.getInstance().getSDKDeviceId();
        String param = "get_app_config_success"+"|"+app_id+"|"+cch_id+"|"+md_id+"|"+sdk_version;
        invokeUnity(MODULE_RASTARABROAD,param);
    }

    /**
     * Runs on the caller's thread, unlike exit, switch and customer service, which are posted to
     * the UI thread.
     */
    public void rastarabroadUserLogin() {
        RastarSDKPoxy.getInstance().userLogin();
    }

    /**
     * All twelve arguments are copied into PayInfo as strings without conversion or checks before
     * the pay request is made.
     */
    public void rastarabroadPay(String goods_name,String goods_desc,String money,String order_no,String order_name,
                                String order_extra,String role_id,String role_name,String role_level,String server_id,
                                String server_name,String currency) {
        PayInfo info = new PayInfo();
        info.setGoodsName(goods_name);
        info.setGoodsDesc(goods_desc);
        info.setMoney(money);
        info.setOrderId(order_no);
        info.setOrderName(order_name);
        info.setOrderExt(order_extra);
        info.setRoleId(role_id);
        info.setRoleName(role_name);
        info.setRoleLevel(role_level);
        info.setServerId(server_id);
        info.setServerName(server_name);
        info.setCurrency(currency);
        RastarSDKPoxy.getInstance().userPay(info);
    }

    public void rastarabroadExitGame() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              RastarSDKPoxy.getInstance().userExit();
                          }
                      }
        );
    }

    /**
     * Builds a RoleInfo and chooses the SDK report from when_upload. Any other when_upload value
     * builds the object but sends nothing.
     */
    public void rastarabroadUploadUserInfo(String when_upload,String role_id,String role_name,String role_level,String server_id,String server_name,
                                           String balance,String vip,String party_name,String extra,String role_create_time,String role_levelup_time) {
        RoleInfo info = new RoleInfo();
        info.setRoleId(role_id);
        info.setRoleName(role_name);
        info.setRoleLevel(role_level);
        info.setServerId(server_id);
        info.setServerName(server_name);
        info.setBalance(balance);
        info.setVip(vip);
        info.setPartyName(party_name);
        info.setExtra(extra);
        // Integer.parseInt throws NumberFormatException for an empty or non-numeric time, so
        // nothing is reported in that case.
        info.setTimeCreate(Integer.parseInt(role_create_time));
        info.setTimeLevelUp(Integer.parseInt(role_levelup_time));

        // Switching on a null when_upload throws NullPointerException.
        switch(when_upload) {
            case "rastar_upload_when_create":
                RastarSDKPoxy.getInstance().roleCreate(info);
                break;
            case "rastar_upload_when_enter_game":
                RastarSDKPoxy.getInstance().roleEnterGame(info);
                break;
            case "rastar_upload_when_upgrade":
                RastarSDKPoxy.getInstance().roleUpgrade(info);
                break;
        }
    }

    public void rastarabroadUserSwitch() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              RastarSDKPoxy.getInstance().userSwitchAccount();
                          }
                      }
        );
    }

    public void rastarabroadCustomerService() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              RastarSDKPoxy.getInstance().openServiceCenter(UnityWrapper.this);
                          }
                      }
        );
    }

    /**
     * Only the empty string hides the ball; any other value, including "false" or "0", shows it. A
     * null value throws inside the posted runnable on the UI thread.
     */
    public void rastarabroadShowFloatBall(final String visible) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (visible.equals("")) {
                                  RastarSDKPoxy.getInstance().hideFloatBall();
                              } else {
                                  RastarSDKPoxy.getInstance().showFloatBall();
                              }
                          }
                      }
        );
    }

    public void rastarabroadOpenFlowWindow() {
        // Opens the SDK's function window at its bind view.
        RastarSDKPoxy.getInstance().openFlowWindow(RSFunctionViewType.RSFunctionTypeBind);
    }

    public void rastarabroadTranslateText(final String input_id,final String input,final String target_language) {
        // Uses its own callback instead of rastar_callback: code 200 sends
        // "translate_success|input_id|data", code 400 sends "translate_fail|data" without the
        // input id, and any other code sends nothing.
        RastarSDKPoxy.getInstance().translateText(input,"",target_language,new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    switch (result.code) {
                        case 200: {
                            String param = "translate_success"+"|"+input_id+"|"+result.data;
                            invokeUnity(MODULE_RASTARABROAD,param);
                            break;
                        }
                        case 400: {
                            String param = "translate_fail"+"|"+result.data;
                            invokeUnity(MODULE_RASTARABROAD,param);
                            break;
                        }
                    }
                }
            }
        );
    }

    public void rastarabroadDetectText(final String input_id,final String input) {
        // Code 200 or 400 sends the result tagged with input_id, e.g. "detect_text_fail|7|data"
        // for input_id "7"; other codes are ignored.
        RastarSDKPoxy.getInstance().detectText(input,new RastarCallback() {
                @Override
                public void onResult(@NonNull RastarResult result) {
                    switch (result.code) {
                        case 200: {
                            String param = "detect_text_success"+"|"+input_id+"|"+result.data;
                            invokeUnity(MODULE_RASTARABROAD,param);
                            break;
                        }
                        case 400: {
                            String param = "detect_text_fail"+"|"+input_id+"|"+result.data;
                            invokeUnity(MODULE_RASTARABROAD,param);
                            break;
                        }
                    }
                }
            }
        );
    }

    public void rastarabroadGetSupportLanguage() {
        // Takes no arguments; only codes 200 and 400 produce a message, support_language_success
        // or support_language_fail.
        RastarSDKPoxy.getInstance().supportLanguage(new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                switch (result.code) {
                    case 200: {
                        String param = "support_language_success"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                    case 400: {
                        String param = "support_language_fail"+"|"+result.data;
                        invokeUnity(MODULE_RASTARABROAD,param);
                        break;
                    }
                }
            }
        });
    }

    public void rastarabroadShareToFacebook(String uri,String share_type) {
        Uri real_uri = Uri.parse(uri);
        // Share type is 1 by default, 2 for "rastar_share_image" and 3 for "rastar_share_video".
        // Because equals is called on the literals, a null or unknown share_type also falls back
        // to 1.
        int int_share_type = 1;
        if ("rastar_share_image".equals(share_type)) {
            int_share_type = 2;
        } else if ("rastar_share_video".equals(share_type)) {
            int_share_type = 3;
        }
        // The share result goes through the shared rastar_callback and reaches Unity as
        // share_success, share_fail or share_cancel.
        RastarSDKPoxy.getInstance().shareToFacebook(this,real_uri,int_share_type,rastar_callback);
    }

    /**
     * Returns -1 before any init result, 0 after init_success and 1 after init_fail.
     */
    public int rastarabroadGetInitState() {
        return rastar_init_state;
    }
}
