/*
 * Runs the SDK's account login and stores the account it gets. login fetches a common token first,
 * then does a guest login or a silent login with it, depending on ApiParams.isLoggedOut. Every
 * successful login goes through handleLoginSuccess, which puts the account in the shared RSSdkCore
 * session, saves it, shows the welcome and float UI and sends tracking events. After a guest login
 * only, it quietly tries to bind a Google account, which ends in handleBindSuccess. Account data
 * is written both to SharedPreferences and to a file on external storage, and loadAccountInfo
 * reads them back in that order. init must run before login or switchAccount, because it sets the
 * result callback and builds the dialog.
 */
package com.solrotra.sdk.oversea.na.module.user;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.FileUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.SDCardUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ModuleRegistry;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.translate.TranslateManager;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;
import com.solrotra.sdk.oversea.na.track.TrackManager;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserManager {

  /*Constants*/
  public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
  /**
   * Login type codes passed to handleLoginSuccess; they decide whether the welcome dialog appears
   * and which tracking event is sent.
   */
  public static final int LOGIN_TYPE_GOOGLE_PLAY  = 1;
  public static final int LOGIN_TYPE_FACEBOOK     = 2;
  public static final int LOGIN_TYPE_EMAIL        = 3;
  public static final int LOGIN_TYPE_GUEST        = 4;
  public static final int LOGIN_TYPE_SILENT       = 5;

  /**
   * Bind type codes are numbered apart from the login types: Google is 2 here but 1 as a login
   * type, so the two sets must not be mixed when calling handleBindSuccess or
   * ApiParams.buildBindParams.
   */
  public static final int BIND_TYPE_GOOGLE        = 2;
  public static final int BIND_TYPE_FACEBOOK      = 3;
  public static final int BIND_TYPE_EMAIL         = 4;

  /*Class members*/
  private static UserManager instance ;
  public static final String LOG_TAG_PREFIX          = "userManager : ";
  /**
   * saveAccountInfo and loadAccountInfo both append this name to SDCardUtils.getDataPath(), so the
   * file they use is the same one.
   */
  public static final String ACCOUNT_INFO_FILE = ".rastar_games_account_info_storage";

  /**
   * Receives login results; it may be null, so every use in this class checks it first. Bind
   * results go to session.callback instead.
   */
  public RastarCallback callback;


  /**
   * Built in init and used by switchAccount, so switchAccount before init has no dialog to show.
   */
  private SwitchAccountDialog loginFlow;

  private UserManager() {}

  /**
   * The null check is repeated under the class lock, so two threads that both passed the unlocked
   * check in getInstance still end up with one instance.
   */
  private static UserManager createInstance() {
    synchronized (UserManager.class) {
      if (null == instance) {
        instance = new UserManager();
      }
      return instance;
    }
  }

  public static UserManager getInstance() {
    if (null == instance) {
      return createInstance();
    }
    return instance;
  }

  /**
   * The callback is stored before the dialog is built with the same callback, so the dialog and
   * the login flow report to one receiver.
   */
  public void init(Activity activity, RastarCallback callback) {
    this.callback = callback;
    loginFlow = new SwitchAccountDialog(activity, callback).init();
    TranslateManager.getInstance().init(activity);
  }

  public void destroy() {

  }


  /**
   * Shows no UI here; the token-based flow decides between guest and silent login by itself.
   */
  public void login(Activity context) {
    LogUtils.d(LOG_TAG_PREFIX + "userLogin");
    loginWithToken(context);
  }

  /**
   * Unlike login, this always opens the dialog on its sign-in page.
   */
  public void switchAccount(Activity context) {
    LogUtils.d(LOG_TAG_PREFIX + "userSwitchAccount");
    showLoginDialog(context);
  }

  /**
   * The token request reports SDK_LOGIN_FAIL on a non-200 code or a network failure. On code 200,
   * the token in the response data is used for the login call that follows.
   */
  private void loginWithToken(final Activity context) {
    FetchInfoRequest.fetchInfo(new ApiCallback() {
      @Override
      public void onSuccess(int i, ResponseData responseData) {
        if (200 != responseData.getCode()) {
          LogUtils.d("userManager : Get common token failed:" + responseData.toString());
          if (null != callback) {
            callback.onResult( new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Get common token failed: " + responseData.getMsg()));
          }
        } else {
          final String token = responseData.getData();

          // A device that reads as logged out gets a guest login; any other device logs in
          // silently with the saved state.
          if (ApiParams.isLoggedOut(context)) {
            LogUtils.d("userManager : device first login");
            guestLogin(context, token);
          } else {
            LogUtils.d("userManager : device silent login");
            // sl_login is tracked before the request is sent, so it is counted even when the
            // silent login later fails.
            TrackManager.getInstance().trackEvent("sl_login", null);
            silentLogin(context, token);
          }
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        LogUtils.d("userManager : get Token fail:" + throwable);
        if (null != callback) {
          callback.onResult( new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "Get common token failed: " + throwable.getMessage()));
        }
      }

      @Override
      public void onStart() {

      }
    });
  }

  private void showLoginDialog(Activity context) {

    TrackManager.getInstance().trackEvent("login", null);

    // The dialog is shown first and then switched to the signIn page.
    loginFlow.show();
    loginFlow.showPage("signIn");

  }


  /**
   * Sends device brand, model, the id from SDKUtils.getDev and the token. ad_id is added only when
   * a non-empty value is stored under rs_sdk_config.
   */
  private void guestLogin(final Activity activity, String token) {
    final HashMap<String, String> params = new HashMap<>();

    params.put("device_brand", Build.BRAND);
    params.put("device_model", DeviceUtils.getModel());
    params.put("android_id", SDKUtils.getDev(activity));
    params.put("token", token);
    String adId = new SPHelper("rs_sdk_config").getString("ad_id", "");
    if (!TextUtils.isEmpty(adId)) {
      params.put("ad_id", adId);
    }
    HttpClient.getInstance().post(ApiUrls.GUEST_LOGIN, params, new ApiCallback() {
      @Override
      public void onSuccess(int i, ResponseData responseData) {
        // The parser returns null for a failed response, and the server message is then reported
        // as SDK_LOGIN_FAIL.
        AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData);
        if (null != accountInfo) {
          // Session state is set before the callback fires, so the game already sees the logged-in
          // account when it gets the success result.
          handleLoginSuccess(activity, accountInfo, LOGIN_TYPE_GUEST, false);

          LogUtils.d(LOG_TAG_PREFIX + "guest login success.");

          if (null != callback) {
            callback.onResult(
                    new RastarResult(StatusCode.SDK_LOGIN_SUCCESS,
                            ApiParams.toResultJson(accountInfo), "login success."));

          }

          LogUtils.d(LOG_TAG_PREFIX + "do silent bind google account flow.");
          // The Google bind runs only after a guest login, never after a silent one. Its outcome
          // is not sent to the login callback; it goes to session.callback on success and is only
          // logged on failure.
          bindGoogleAccount(activity);

        } else {
          LogUtils.d(LOG_TAG_PREFIX + "guest login fail -> " + responseData.getMsg());
          if (null != callback) {
            callback.onResult( new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, responseData.getMsg()));
          }
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        LogUtils.d(LOG_TAG_PREFIX + "guest login fail exception -> " + throwable.toString());
        if (null != callback) {
          callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "network exception -> " + throwable.toString()));
        }
      }

      @Override
      public void onStart() {
      }
    });
  }

  private void silentLogin(final Activity activity, String token) {
    // Unlike guestLogin, the silent request carries only the token parameters.
    HttpClient.getInstance().post(ApiUrls.SILENT_LOGIN, ApiParams.buildTokenParams(token), new ApiCallback() {
      @Override
      public void onSuccess(int i, ResponseData responseData) {
        AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData);
        if (null != accountInfo) {
          handleLoginSuccess(activity, accountInfo, LOGIN_TYPE_SILENT, false);

          LogUtils.d(LOG_TAG_PREFIX + "silent login success." + ApiParams.toResultJson(accountInfo));
          if (null != callback) {
            callback.onResult(
                    new RastarResult(StatusCode.SDK_LOGIN_SUCCESS,
                            ApiParams.toResultJson(accountInfo), "login success."));
          }

        } else {
          LogUtils.d(LOG_TAG_PREFIX + "silent login fail -> " + responseData.getMsg());
          if (null != callback) {
            callback.onResult(new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, responseData.getMsg()));
          }
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        LogUtils.d(LOG_TAG_PREFIX + "silent login fail. exception -> " + throwable.toString());
        if (null != callback) {
          callback.onResult( new RastarResult(StatusCode.SDK_LOGIN_FAIL, null, "network exception -> " + throwable.toString()));
        }
      }

      @Override
      public void onStart() {

      }
    });

  }

  /**
   * Three checks run in order: GET_ACCOUNTS permission, a Google account on the device, and a
   * registered GOOGLE USER module. The first that fails stops the bind with only a log line.
   */
  private void bindGoogleAccount(Activity activity) {
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)
            != PackageManager.PERMISSION_GRANTED) {
      LogUtils.e("Login Google", "Login Google failed: No GET_ACCOUNTS permission!");
    } else if (!hasGoogleAccount(activity)) {
      LogUtils.e("Login Google", "Login Google failed: No Google account in this devices!");
    } else {
      final RSAbsUser googleUser = (RSAbsUser) ModuleRegistry
              .getModule("GOOGLE", "USER");
      if (googleUser == null) {
        LogUtils.e("Login Google", "Login Google failed: google login not supported!");
        return;
      }
      // Only SDK_LOGIN_SUCCESS from the Google module is acted on; every other result code is
      // ignored.
      RastarCallback rastarCall = new RastarCallback() {
        @Override
        public void onResult(@NonNull RastarResult rastarResult) {
          switch (rastarResult.code) {
            case StatusCode.SDK_LOGIN_SUCCESS:
              try {
                // The Google result data is read as a JSON object and copied into a Bundle.
                // Because of the String casts, every key and value in it must be a string.
                Map map = new Gson().fromJson(rastarResult.data, new TypeToken<Map>() {}.getType());
                final Bundle params = new Bundle();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                  params.putString((String) entry.getKey(), (String) entry.getValue());
                }
                // A fresh common token is fetched for the bind request instead of reusing the one
                // from the guest login.
                FetchInfoRequest.fetchInfo(new ApiCallback() {
                  @Override
                  public void onSuccess(int i, ResponseData responseData) {
                    if (200 != responseData.getCode()) {
                      LogUtils.d("do silent bind google account fail. msg -> " + responseData.getMsg());
                      return;
                    }
                    String token = responseData.getData();
                    HttpClient.getInstance().post(ApiUrls.BIND_ACCOUNT,
                            ApiParams.buildBindParams(params, token, UserManager.BIND_TYPE_GOOGLE), new ApiCallback() {
                      @Override
                      public void onSuccess(int i, ResponseData responseData) {
                        // The bind counts as done only when the code is 200 and an account parses
                        // from the response; anything else is just logged.
                        if (200 == responseData.getCode()) {
                          AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(responseData);
                          if (null != accountInfo) {
                            getInstance().handleBindSuccess(accountInfo, UserManager.BIND_TYPE_GOOGLE);
                            return;
                          }
                        }
                        LogUtils.d("do silent bind google account fail. msg -> " + responseData.getMsg());
                      }

                      @Override
                      public void onFailure(Throwable throwable) {
                        LogUtils.d("do silent bind google account fail. exception -> " + throwable.toString());
                      }

                      @Override
                      public void onStart() {

                      }
                    });
                  }

                  @Override
                  public void onFailure(Throwable throwable) {

                  }

                  @Override
                  public void onStart() {

                  }
                });
              } catch (JsonSyntaxException e) {
              }
              break;
            default:
              break;
          }
        }
      };
      // The Google login uses the activity held by RSSdkCore, not the activity passed in, and gets
      // an empty string as its second argument.
      googleUser.login(RSSdkCore.getInstance().getActivity(), "", rastarCall);
    }
  }


  /**
   * 登录成功操作 包括显示欢迎框,用户信息显示，初始化浮标
   */
  public void handleLoginSuccess(Context context, AccountInfo accountInfo, int loginType, boolean isSwitchAccount) {
    RSSdkCore.getInstance().floatWindowEnabled = true;
    // saveAccountInfo reads session.accountInfo, so this assignment must come before the save on
    // the next line.
    RSSdkCore.getInstance().session.accountInfo = accountInfo;

    UserManager.getInstance().saveAccountInfo();  // 保存用户信息，保存到SharedPreferences 和 sdcard

    if (loginType != LOGIN_TYPE_GOOGLE_PLAY) {
      // 显示欢迎提示框， googleplay 登录不弹出欢迎框
      Activity activity = RSSdkCore.getInstance().getActivity();
      // Built on RSSdkCore's current activity, not on the context parameter, which is only used
      // for the first-install flag.
      new WelcomeDialog(activity, loginType).show();
    }

    if (RSSdkCore.getInstance().session.floatBallEnabled) {
      // 初始化浮标
      RastarSDKPoxy.getInstance().showFloatBall();
    }

    TrackManager.getInstance().reportEnterGame();  // 上报enter game数据

    FloatManager.getInstance().showCleanCache();  // 显示缓存清理框

    // Float settings are applied from the config AccountInfoParser kept when it parsed the
    // response.
    AccountInfoParser.parseFloatConfig(AccountInfoParser.floatConfig);

    // The core and the order checker are told about the login after the account has been stored
    // and the UI set up.
    RSSdkCore.getInstance().onLoginSuccess(accountInfo);
    PayAnalyzeManager.getInstance().scheduleOrderCheck();

    // 登录成功打点
    switch (loginType) {
      case LOGIN_TYPE_GOOGLE_PLAY:
        TrackManager.getInstance().trackEvent("gp_login_success", null);
        break;

      case LOGIN_TYPE_FACEBOOK:
        TrackManager.getInstance().trackEvent("fb_login_success", null);
        break;

      case LOGIN_TYPE_EMAIL:
        TrackManager.getInstance().trackEvent("email_login_success", null);
        break;

      // Both guest branches return, so the final login_success dispatch never happens for guest
      // logins. The isSwitchAccount flag only picks between the switch_vs_ and vs_ event names.
      case LOGIN_TYPE_GUEST:
        // 游客登录不再上报 login_success
        if (isSwitchAccount) {
          TrackManager.getInstance().trackEvent("switch_vs_login_success", null);
          TrackManager.getInstance().dispatchEvent("switch_vs_login_success", null);
          return;
        }
        TrackManager.getInstance().trackEvent("vs_login_success", null);
        TrackManager.getInstance().dispatchEvent("vs_login_success", null);
        return;

      case LOGIN_TYPE_SILENT:
        // The first silent login after install is tracked as vs_login_success, and the flag is
        // then cleared. For example, the first run sends vs_login_success and every later silent
        // login sends sl_login_success.
        if (isFirstInstall(context)) {
          TrackManager.getInstance().trackEvent("vs_login_success", null);
          SharedPreferences preferences = context.getSharedPreferences("rastar_first_install", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = preferences.edit();
          editor.putBoolean(SDKConstants.FIRST_INSTALL, false);
          editor.apply();
        } else {
          TrackManager.getInstance().trackEvent("sl_login_success", null);
        }
        break;

      default:
        break;
    }

    // Reached for Google Play, Facebook, email, silent and unknown login types; guest returns
    // before this.
    TrackManager.getInstance().dispatchEvent("login_success", null);
  }

  /**
   * Defaults to true when the key was never written, so a fresh install reads as first until the
   * silent-login path stores false.
   */
  private boolean isFirstInstall(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("rastar_first_install", Context.MODE_PRIVATE);
    return preferences.getBoolean(SDKConstants.FIRST_INSTALL, true);
  }

  /**
   * Unlike a login, a bind shows no welcome or float UI. An unknown bind type still updates the
   * session, saves the account and reports success, just without a tracking event.
   */
  public void handleBindSuccess(AccountInfo accountInfo, int bindType) {
    LogUtils.d("handle bind success.");
    RSSdkCore.getInstance().session.accountInfo = accountInfo;

    getInstance().saveAccountInfo();  // 保存用户信息，保存到SharedPreferences 和 sdcard

    if (bindType == BIND_TYPE_GOOGLE) {
      LogUtils.d("handle bind success:Google");
      TrackManager.getInstance().trackEvent("gp_bind_success", null);

    } else if (bindType == BIND_TYPE_FACEBOOK) {
      LogUtils.d("handle bind success:Facebook");
      TrackManager.getInstance().trackEvent("fb_bind_success", null);

    } else if (bindType == BIND_TYPE_EMAIL) {
      LogUtils.d("handle bind success:Email");
      TrackManager.getInstance().trackEvent("email_bind_success", null);
    }

    RastarResult res = new RastarResult(StatusCode.SDK_ACCOUNT_BIND_SUCCESS, ApiParams.toResultJson(accountInfo), "bind account success");
    //通知绑定结果
    RSSdkCore.getInstance().session.callback.onResult(res);
  }

  public void saveAccountInfo() {
    // Needs a non-null session.accountInfo. Its toString output is what gets stored and later
    // parsed back with Gson as an AccountInfo, so that output must be JSON.
    String accountInfoJson = RSSdkCore.getInstance().session.accountInfo.toString();
    LogUtils.d(LOG_TAG_PREFIX + "writeAccountInfo --> " + accountInfoJson);

    // 写入shared preference
    RSSdkCore.getInstance().session.spHelper.put("account_info", SDKUtils.encodeSpecial(accountInfoJson));

    // 写入sdcard
    try {
      // The SharedPreferences copy is already written with encodeSpecial; the file copy uses
      // encodeLocalInfo, and each must be read back with its matching decoder in loadAccountInfo.
      if (SDCardUtils.isSDCardEnable()) {
        String filePath = SDCardUtils.getDataPath() + ACCOUNT_INFO_FILE;
        LogUtils.d(LOG_TAG_PREFIX + "filePath -> " + filePath);
        // The old file is deleted first and the write does not append, so the file only ever holds
        // the latest account.
        FileUtils.createFileByDeleteOldFile(filePath);
        FileUtils.writeFileFromString(filePath, SDKUtils.encodeLocalInfo(accountInfoJson), false, "UTF-8");
      }
    } catch (Exception e) {
      // File errors are only printed; the SharedPreferences copy written above still stands.
      e.printStackTrace();
    }
  }

  /**
   * SharedPreferences take priority; the file is read only when that value is missing, empty or
   * fails to parse.
   */
  public void loadAccountInfo() {

    // 读取shared preference
    String accountInfoStr = RSSdkCore.getInstance().session.spHelper.getString("account_info", null);
    if (!TextUtils.isEmpty(accountInfoStr)) {
      try {
        LogUtils.d(LOG_TAG_PREFIX + "readAccountInfo SP data --> " + SDKUtils.decodeSpecial(accountInfoStr));
        AccountInfo accountInfo = new Gson().fromJson(SDKUtils.decodeSpecial(accountInfoStr), AccountInfo.class);
        RSSdkCore.getInstance().session.accountInfo = accountInfo;
        // Returning here skips the file read, so a valid SharedPreferences copy always wins over
        // the file.
        return;
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
        LogUtils.d(LOG_TAG_PREFIX + "readAccountInfo SP exception --> " + e.toString());
      }
    }
    // shared preference 不存在或解析失败则读取sdcard
    try {
      // When storage is unavailable or the file is empty, session.accountInfo keeps whatever value
      // it already had.
      if (SDCardUtils.isSDCardEnable()) {
        String filePath = SDCardUtils.getDataPath() + ACCOUNT_INFO_FILE;
        LogUtils.d("path == " + SDCardUtils.getDataPath() + ACCOUNT_INFO_FILE);
        String accountInfoJsonStr = FileUtils.readFile2String(filePath, "UTF-8");
        if (!TextUtils.isEmpty(accountInfoJsonStr)) {
          try {
            LogUtils.d(LOG_TAG_PREFIX + "readAccountInfo SDCard data --> " + SDKUtils.decodeLocalInfo(accountInfoJsonStr));
            // A file parse error is only logged, again leaving the session account unchanged.
            AccountInfo accountInfo = new Gson().fromJson(SDKUtils.decodeLocalInfo(accountInfoJsonStr), AccountInfo.class);
            RSSdkCore.getInstance().session.accountInfo = accountInfo;
          } catch (JsonSyntaxException e) {
            e.printStackTrace();
            LogUtils.d(LOG_TAG_PREFIX + "readAccountInfo SDCard --> " + e.toString());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 检查设备是否绑定Google
   */
  public boolean hasGoogleAccount(Context context) {
    // A null result, from an empty type or a caught exception, counts the same as no Google
    // account.
    Account[] accounts = getAccountsByType(context, GOOGLE_ACCOUNT_TYPE);
    return null != accounts && accounts.length > 0;
  }

  /**
   * The lint suppression relies on callers checking GET_ACCOUNTS first, as bindGoogleAccount does.
   * Any exception from AccountManager is swallowed and leaves the result null.
   */
  @SuppressLint("MissingPermission")
  @Nullable
  public Account[] getAccountsByType(Context context, String type) {
    Account[] accounts = null;
    try {
      if (!TextUtils.isEmpty(type)) {
        AccountManager accountManager = AccountManager.get(context);
        accounts = accountManager.getAccountsByType(type);
      }
    } catch (Exception e) {
    }
    return accounts;
  }
}
