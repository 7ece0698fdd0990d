/*
 * Wraps three calls to a translation service through HttpClient: translating text, detecting its
 * language and listing supported languages. Each call carries the key loaded by init. Every call
 * answers through a RastarCallback with a RastarResult: code 200 and the payload on success, code
 * 400 and null on failure. A null callback means the reply is dropped. init must run first, or the
 * key parameter keeps its initial value.
 */
package com.solrotra.sdk.oversea.na.module.translate;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.DetectCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.SupportLanguageCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.TranslateResultCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.DetectData;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.TranslateData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

import java.util.HashMap;

public class TranslateManager {
    private static TranslateManager instance;
    /**
     * API key read from resources in init and added to every request.
     */
    private String KEY = "";
    /**
     * Stored flag only; nothing in this class reads it.
     */
    private boolean isNeedTranslate = false;
    private String TAG = "TranslateManager";
    private TranslateManager() {
    }
    private static TranslateManager create(){
        synchronized (TranslateManager.class) {
            if (instance == null) {
                instance = new TranslateManager();
            }
            return instance;
        }
    }

    /**
     * Lazily creates the single instance, checking again under the class lock in create so
     * concurrent first calls share one object.
     */
    public static TranslateManager getInstance() {
        return instance == null ? create() : instance;
    }

    /**
     * Looks up the string resource named rastar_google_translate_key through ResourcesUtils; the
     * Context is used only for this lookup and is not kept.
     */
    public void init(Context context){
        KEY = context.getResources().getString(ResourcesUtils.getStringID("rastar_google_translate_key", context));
    }

    public boolean isNeedTranslate() {
        return isNeedTranslate;
    }

    public void setNeedTranslate(boolean needTranslate) {
        isNeedTranslate = needTranslate;
    }

    //翻译文本api
    public void translateText(String text, String source, String target, final RastarCallback callback){

        // Builds the form for a plain-text translation of text from the source language code to
        // the target language code.
        HashMap<String, String> commonHashMap = new HashMap<>();
        commonHashMap.put("q", text);
        commonHashMap.put("source", source);
        commonHashMap.put("target", target);
        commonHashMap.put("format", "text");
        // The key is added after this log line, so it does not appear in the logged parameters.
        LogUtils.d(TAG,"translatePost --> hashMap==" + commonHashMap.toString());
        commonHashMap.put("key",KEY);

        HttpClient.getInstance().translatePostRequest(ApiUrls.TRANSLATE, commonHashMap, new TranslateResultCallback() {
            @Override
            public void onSuccess(TranslateData data) {
                LogUtils.d(TAG,"translatePost --> translatePostRequest  -->onSuccess ");
                if (callback != null){
                    // Only the first translation's text is passed on as the result data.
                    TranslateData.ResultData resultData=data.getData();
                    TranslateData.ResultData.Translations translations=resultData.getTranslations().get(0);
                    callback.onResult(new RastarResult(200,translations.getTranslatedText(),"Translate text success"));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d(TAG,"translatePost --> translatePostRequest  -->onFailure -->exception ==" + error.toString());
                if (callback != null){
                    callback.onResult(new RastarResult(400,null,"Translate text failed"));
                }
            }
        });
    }

    //检测语种api
    public void detectTextLanguage(String text, final RastarCallback callback){

        // Sends only the text and key; on success the language reported by DetectData becomes the
        // result data.
        HashMap<String, String> commonHashMap = new HashMap<>();
        commonHashMap.put("q", text);
        LogUtils.d(TAG,"DetectPost --> hashMap==" + commonHashMap.toString());
        commonHashMap.put("key",KEY);

        HttpClient.getInstance().translatePostRequest(ApiUrls.DETECT_LANGUAGE, commonHashMap, new DetectCallback() {
            @Override
            public void onSuccess(DetectData data) {
                LogUtils.d(TAG,"DetectPost --> translatePostRequest  -->onSuccess " + data.toString());
                if (callback != null){
                    callback.onResult(new RastarResult(200,data.getLanguage(),"Detect language success"));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d(TAG,"DetectPost --> translatePostRequest  -->onFailure -->exception ==" + error.toString());
                if (callback != null){
                    callback.onResult(new RastarResult(400,null,"Detect language failed"));
                }
            }
        });
    }

    //获取google支持的语种api
    public void getSupportedLanguage(final RastarCallback callback){

        // Sends a target parameter with no value along with the key; on success the raw reply
        // string is handed back unparsed.
        HashMap<String, String> commonHashMap = new HashMap<>();
        commonHashMap.put("target", "");
        LogUtils.d(TAG,"LanguageGet --> hashMap==" + commonHashMap.toString());
        commonHashMap.put("key",KEY);

        HttpClient.getInstance().translateGetRequest(ApiUrls.SUPPORTED_LANGUAGES, commonHashMap, new SupportLanguageCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d(TAG,"LanguageGet --> translateGetRequest  -->onSuccess ");
                if (callback != null){
                    callback.onResult(new RastarResult(200,data,"Get supported language success"));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d(TAG,"LanguageGet --> translateGetRequest  -->onFailure -->exception ==" + error.toString());
                if (callback != null){
                    callback.onResult(new RastarResult(400,null,"Get supported language failed"));
                }
            }
        });
    }

}
