/*
 * Bridges React Native JavaScript to the WeChat Open SDK. JS calls methods on the module named
 * WechatBridge to check whether WeChat is installed and to request login, payment, a mini-program
 * launch or a share. Each request method resolves its promise with a boolean: whether the request
 * was handed to WeChat, or false when it could not be sent. The real outcome arrives later, when a
 * host component passes WeChat's returning intent to the static handleIntent, which feeds it to
 * each registered module's IWXAPI; the SDK then calls onResp, which converts the response into a
 * device event for JS. initialize must run before any request or response, since it creates and
 * registers the IWXAPI and fetches the event emitter; onCatalystInstanceDestroy unregisters it.
 */
package com.elvetor.x6mc.android.bridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance is both the JS-facing module and the IWXAPIEventHandler that handleIntent passes
 * to the SDK, so responses come back to a module instance.
 */
public class WechatModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {
    /**
     * The same app id is used to create the IWXAPI, to register it, and as the appId of every
     * PayReq.
     */
    private static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";

    /**
     * Shared by all instances so the static handleIntent can reach every initialized module;
     * initialize adds to it and onCatalystInstanceDestroy removes from it.
     */
    private static ArrayList<WechatModule> modules = new ArrayList<>();

    /**
     * Null before initialize and after destroy; every ReactMethod checks it and resolves false
     * instead of sending.
     */
    private IWXAPI api;
    /**
     * Set in initialize; onResp emits every response through it.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    public WechatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "WechatBridge";
    }

    @Override
    public void initialize() {
        super.initialize();
        // Makes this instance reachable from the static handleIntent.
        modules.add(this);
        api = WXAPIFactory.createWXAPI(getReactApplicationContext().getBaseContext(), WECHAT_APPID, true);
        api.registerApp(WECHAT_APPID);
        eventEmitter = getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // The guard stops a repeated destroy from unregistering twice, and nulling api makes later
        // JS calls resolve false.
        if (api != null) {
            api.unregisterApp();
            api = null;
        }
        modules.remove(this);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("WXMiniProgramTypeRelease", 0);
        constants.put("WXMiniProgramTypeTest", 1);
        constants.put("WXMiniProgramTypePreview", 2);
        constants.put("WXSceneSession", 0);
        constants.put("WXSceneTimeline", 1);
        constants.put("WXSceneFavorite", 2);
        constants.put("WXSceneSpecifiedSession", 3);
        return constants;
    }

    /**
     * Returns true whenever at least one module is registered, whether or not any api recognised
     * the intent. With an empty list nothing is handled and it returns false.
     */
    public static boolean handleIntent(Intent intent) {
        for (WechatModule module : modules) {
            module.api.handleIntent(intent, module);
        }
        return modules.size() > 0;
    }

    /**
     * Requests that WeChat starts toward the app are ignored; only responses are forwarded to JS.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    // 是否安装微信
    @ReactMethod
    public void isWXAppInstalled(Promise promise) {
        // Short-circuits to false before initialize or after destroy, so the SDK is not queried
        // then.
        boolean isInstalled = api != null && api.isWXAppInstalled();
        promise.resolve(isInstalled);
    }

    // 微信登录
    @ReactMethod
    public void sendAuthRequest(String scope, String state, Promise promise) {
        if (api == null) {
            promise.resolve(false);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;

        // The boolean only says whether the request was dispatched; the login code arrives later
        // through onResp as EventWechatAuth, along with the response's state.
        promise.resolve(api.sendReq(req));
    }

    // 微信支付
    @ReactMethod
    public void sendPayRequest(ReadableMap readableObject, Promise promise) {
        String partnerId = readableObject.hasKey("partnerId") ? readableObject.getString("partnerId") : null;
        String prepayId = readableObject.hasKey("prepayId") ? readableObject.getString("prepayId") : null;
        String nonceStr = readableObject.hasKey("nonceStr") ? readableObject.getString("nonceStr") : null;
        String timeStamp = readableObject.hasKey("timeStamp") ? readableObject.getString("timeStamp") : null;
        // The JS key package is stored as packageValue because package is a reserved word in Java.
        String packageValue = readableObject.hasKey("package") ? readableObject.getString("package") : null;
        String sign = readableObject.hasKey("sign") ? readableObject.getString("sign") : null;

        // All six keys are required. If any is absent, or api is null, the promise resolves false
        // without contacting WeChat; for example, omitting only sign still gives false.
        if (api != null && partnerId != null && prepayId != null && nonceStr != null && timeStamp != null && packageValue != null && sign != null) {
            PayReq req = new PayReq();
            req.appId = WECHAT_APPID;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;
            // Optional; the pay response's extData is sent back to JS in EventWechatPay.
            if (readableObject.hasKey("extData")) {
                req.extData = readableObject.getString("extData");
            }
            promise.resolve(api.sendReq(req));
        } else {
            promise.resolve(false);
        }
    }

    // 打开微信小程序
    @ReactMethod
    public void launchMiniProgram(ReadableMap readableObject, Promise promise) {
        String username = readableObject.hasKey("username") ? readableObject.getString("username") : null;
        String path = readableObject.hasKey("path") ? readableObject.getString("path") : null;
        // A missing type defaults to 0, the value getConstants publishes as
        // WXMiniProgramTypeRelease.
        int type = readableObject.hasKey("type") ? readableObject.getInt("type") : 0;
        String extMsg = readableObject.hasKey("extMsg") ? readableObject.getString("extMsg") : null;
        
        // username and path are both required. extMsg is optional and is forwarded as extData, and
        // the launch response's extMsg later returns in EventWechatLaunchMiniProgram.
        if (api != null && username != null && path != null) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = username;
            req.path = path;
            req.miniprogramType = type;
            if (extMsg != null) {
                req.extData = extMsg;
            }

            promise.resolve(api.sendReq(req));
        } else {
            promise.resolve(false);
        }
    }

    // 分享
    @ReactMethod
    public void share(ReadableMap readableObject, Promise promise) {
        String type = readableObject.hasKey("type") ? readableObject.getString("type") : null;
        String userOpenId = readableObject.hasKey("userOpenId") ? readableObject.getString("userOpenId") : null;
        // -1 marks a missing scene so the guard below rejects it. Any non-negative value passes,
        // including values not listed in getConstants.
        int scene = readableObject.hasKey("scene") ? readableObject.getInt("scene") : -1;

        if (api == null || type == null || scene < 0) {
            promise.resolve(false);
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage message = new WXMediaMessage();
        // The transaction string comes from the current time in milliseconds, so two shares
        // started in the same millisecond get the same value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = scene;
        if (userOpenId != null) {
            req.userOpenId = userOpenId;
        }
        
        // Text shares read only the text key, so title, media and thumb keys are ignored. A
        // missing text becomes an empty string, which is used as both the body and the
        // description.
        if (type.equals("text")) {
            String text = readableObject.hasKey("text") ? readableObject.getString("text") : "";
            WXTextObject mediaObject = new WXTextObject();
            mediaObject.text = text;
            message.description = text;
            message.mediaObject = mediaObject;
        } else {
            String title = readableObject.hasKey("title") ? readableObject.getString("title") : null;
            String description = readableObject.hasKey("description") ? readableObject.getString("description") : null;
            String tagName = readableObject.hasKey("tagName") ? readableObject.getString("tagName") : null;
            String action = readableObject.hasKey("action") ? readableObject.getString("action") : null;
            String messageExt = readableObject.hasKey("messageExt") ? readableObject.getString("messageExt") : null;
            ReadableMap media = readableObject.hasKey("media") ? readableObject.getMap("media") : null;   // media object
            if (title != null) {
                message.title = title;
            }
            if (description != null) {
                message.description = description;
            }
            if (tagName != null) {
                message.mediaTagName = tagName;
            }
            if (action != null) {
                message.messageAction = action;
            }
            if (messageExt != null) {
                message.messageExt = messageExt;
            }
            // Only the five listed type strings set mediaObject. Any other type, a missing media
            // map, or an image that fails to load leaves it unset, and the message is still sent.
            if (media != null) {
                // mediaObject
                if (type.equals("image")) {
                    message.mediaObject = toImageObject(media);
                }
                if (type.equals("music")) {
                    message.mediaObject = toMusicObject(media);
                }
                if (type.equals("video")) {
                    message.mediaObject = toVideoObject(media);
                }
                if (type.equals("webpage")) {
                    message.mediaObject = toWebpageObject(media);
                }
                if (type.equals("miniProgram")) {
                    message.mediaObject = toMiniProgramObject(media);
                }
            }

            // thumb
            String thumbUrl = readableObject.hasKey("thumbUrl") ? readableObject.getString("thumbUrl") : null;
            // The thumb is opened through the content resolver, so thumbUrl must use a scheme it
            // can open. Any failure is only logged, and the share goes ahead without a thumb.
            if (thumbUrl != null) {
                int thumbWidth = readableObject.hasKey("thumbWidth") ? readableObject.getInt("thumbWidth") : 0;
                int thumbHeight = readableObject.hasKey("thumbHeight") ? readableObject.getInt("thumbHeight") : 0;
                try (InputStream stream = getReactApplicationContext().getContentResolver().openInputStream(Uri.parse(thumbUrl))) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // The image is scaled only when both dimensions are positive. For example,
                    // thumbWidth 100 with thumbHeight 0 keeps the decoded bitmap at its own size.
                    final Bitmap thumbBitmap = thumbWidth > 0 && thumbHeight > 0 ? Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true) : bitmap;
                    message.setThumbImage(thumbBitmap);
                } catch (Exception e) {
                    Log.w("wechat share", e.getLocalizedMessage());
                }
            }
        }

        req.message = message;
        // Resolves with dispatch status only; the outcome comes through onResp as
        // EventWechatShare, carrying just errcode and errmsg.
        promise.resolve(api.sendReq(req));
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every event carries errcode and errmsg; a null errStr is sent as an empty string.
        WritableMap eventResp = Arguments.createMap();
        eventResp.putInt("errcode", resp.errCode);
        eventResp.putString("errmsg", resp.errStr != null ? resp.errStr : "");
        String eventName = "";

        // 登录
        if(resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp)resp;
            eventResp.putString("code", authResp.code);
            eventResp.putString("state", authResp.state != null ? authResp.state : "");
            eventName = "EventWechatAuth";
        // 支付
        } else if (resp instanceof PayResp) {
            PayResp payResp = (PayResp)resp;
            eventResp.putString("returnKey", payResp.returnKey != null ? payResp.returnKey : "");
            eventResp.putString("extData", payResp.extData != null ? payResp.extData : "");
            eventName = "EventWechatPay";
        // 打开小程序
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp)resp;
            eventResp.putString("extMsg", launchMiniProgramResp.extMsg != null ? launchMiniProgramResp.extMsg : "");
            eventName = "EventWechatLaunchMiniProgram";
        // 分享
        } else if (resp instanceof SendMessageToWX.Resp) {
            eventName = "EventWechatShare";
        }

        // Uses the emitter fetched in initialize. A response of any other type keeps eventName
        // empty and is still emitted with just errcode and errmsg.
        eventEmitter.emit(eventName, eventResp);
    }

    /**
     * Decodes the image through the content resolver and optionally scales it. Returns null when
     * imageUrl is missing or when opening or decoding throws, and share then leaves mediaObject
     * unset.
     */
    private WXImageObject toImageObject(ReadableMap readableObject) {
        String imageUrl = readableObject.hasKey("imageUrl") ? readableObject.getString("imageUrl") : null;
        int imageWidth = readableObject.hasKey("imageWidth") ? readableObject.getInt("imageWidth") : 0;
        int imageHeight = readableObject.hasKey("imageHeight") ? readableObject.getInt("imageHeight") : 0;
        if (imageUrl != null) {
            try (InputStream stream = getReactApplicationContext().getContentResolver().openInputStream(Uri.parse(imageUrl))) {
                final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // Same scaling rule as the thumb: imageWidth 0 or imageHeight 0 keeps the decoded
                // size, while 200 by 150 scales to exactly that size.
                final Bitmap imageBitmap = imageWidth > 0 && imageHeight > 0 ? Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true) : bitmap;
                return new WXImageObject(imageBitmap);
            } catch (Exception e) {
                Log.w("wechat share", e.getLocalizedMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Each of the six fields is copied only when its key is present, so absent keys keep
     * WXMusicObject's defaults. The JS keys differ from the field names only for the two low-band
     * URLs.
     */
    private WXMusicObject toMusicObject(ReadableMap readableObject) {
        String musicUrl = readableObject.hasKey("musicUrl") ? readableObject.getString("musicUrl") : null;
        String lowBandUrl = readableObject.hasKey("musicLowBandUrl") ? readableObject.getString("musicLowBandUrl") : null;
        String musicDataUrl = readableObject.hasKey("musicDataUrl") ? readableObject.getString("musicDataUrl") : null;
        String lowBandDataUrl = readableObject.hasKey("musicLowBandDataUrl") ? readableObject.getString("musicLowBandDataUrl") : null;
        String songAlbumUrl = readableObject.hasKey("songAlbumUrl") ? readableObject.getString("songAlbumUrl") : null;
        String songLyric = readableObject.hasKey("songLyric") ? readableObject.getString("songLyric") : null;

        WXMusicObject musicObject = new WXMusicObject();
        if (musicUrl != null) {
            musicObject.musicUrl = musicUrl;
        }
        if (lowBandUrl != null) {
            musicObject.musicLowBandUrl = lowBandUrl;
        }
        if (musicDataUrl != null) {
            musicObject.musicDataUrl = musicDataUrl;
        }
        if (lowBandDataUrl != null) {
            musicObject.musicLowBandDataUrl = lowBandDataUrl;
        }
        if (songAlbumUrl != null) {
            musicObject.songAlbumUrl = songAlbumUrl;
        }
        if (songLyric != null) {
            musicObject.songLyric = songLyric;
        }

        return musicObject;
    }

    /**
     * Same optional-copy pattern for the two video URLs; an empty media map yields a WXVideoObject
     * with neither URL set.
     */
    private WXVideoObject toVideoObject(ReadableMap readableObject) {
        String videoUrl = readableObject.hasKey("videoUrl") ? readableObject.getString("videoUrl") : null;
        String videoLowBandUrl = readableObject.hasKey("videoLowBandUrl") ? readableObject.getString("videoLowBandUrl") : null;

        WXVideoObject videoObject = new WXVideoObject();
        if (videoUrl != null) {
            videoObject.videoUrl = videoUrl;
        }
        if (videoLowBandUrl != null) {
            videoObject.videoLowBandUrl = videoLowBandUrl;
        }
        return videoObject;
    }

    /**
     * The JS key url fills webpageUrl; without it the object is returned with webpageUrl unset.
     */
    private WXWebpageObject toWebpageObject(ReadableMap readableObject) {
        String url = readableObject.hasKey("url") ? readableObject.getString("url") : null;
        WXWebpageObject webpageObject = new WXWebpageObject();
        if (url != null) {
            webpageObject.webpageUrl = url;
        }
        return webpageObject;
    }

    /**
     * The JS keys match the SDK field names here, including the lowercase disableforward read as
     * an int and withShareTicket read as a boolean. The miniprogramType read here comes from the
     * media map and is independent of launchMiniProgram's type.
     */
    private WXMiniProgramObject toMiniProgramObject(ReadableMap readableObject) {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        if (readableObject.hasKey("webpageUrl")) {
            miniProgramObject.webpageUrl = readableObject.getString("webpageUrl");
        }
        if (readableObject.hasKey("userName")) {
            miniProgramObject.userName = readableObject.getString("userName");
        }
        if (readableObject.hasKey("path")) {
            miniProgramObject.path = readableObject.getString("path");
        }
        if (readableObject.hasKey("withShareTicket")) {
            miniProgramObject.withShareTicket = readableObject.getBoolean("withShareTicket");
        }
        if (readableObject.hasKey("miniprogramType")) {
            miniProgramObject.miniprogramType = readableObject.getInt("miniprogramType");
        }
        if (readableObject.hasKey("disableforward")) {
            miniProgramObject.disableforward = readableObject.getInt("disableforward");
        }
        return miniProgramObject;
    }
}
