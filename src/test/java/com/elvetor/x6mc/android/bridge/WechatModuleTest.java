/*
 * Drives WechatModule as JavaScript would. Each test starts the home screen and calls a bridge
 * method through call(). It rebuilds the request the module handed to WeChat from the extras of
 * the last started Intent, then plays WeChat's reply into a callback activity and reads the one
 * event that JS received. Tests install WeChat first, so the SDK finds a signed app and requests
 * go out. The share and message helpers fix scene 1 and title t1, so each share case varies only
 * its media.
 */
package com.elvetor.x6mc.android.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elvetor.x6mc.android.AppTest;
import com.elvetor.x6mc.android.wxapi.WXEntryActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.elvetor.x6mc.android.wxapi.WXPayEntryActivity;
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

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class WechatModuleTest extends AppTest {
    @Test
    public void lifecycle() throws Exception {
        WechatModule first = start();
        assertEquals("WechatBridge", first.getName());
        assertEquals(1, first.getConstants().get("WXSceneTimeline"));
        assertEquals(2, first.getConstants().get("WXMiniProgramTypePreview"));
        // With no WeChat package the module resolves false; installing one flips the answer to
        // true without a restart, so the check runs on each call.
        assertEquals(false, call(first::isWXAppInstalled));
        installWeChat();
        assertEquals(true, call(first::isWXAppInstalled));

        // Clearing the host destroys the instance: the old module then answers false even with
        // WeChat installed, and handleIntent returns false because no module is live.
        host().clear();
        assertEquals(false, call(first::isWXAppInstalled));
        assertFalse(WechatModule.handleIntent(new Intent()));

        // A fresh start builds a new module that sees WeChat again and can deliver the auth reply
        // as EventWechatAuth.
        WechatModule second = start();
        assertEquals(true, call(second::isWXAppInstalled));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c";
        answerFromWeChat(resp, WXEntryActivity.class, "EventWechatAuth");
    }

    @Test
    public void login() throws Exception {
        installWeChat();
        WechatModule module = start();
        // The auth request resolves true once handed to WeChat, and the Intent's extras rebuild
        // the SendAuth.Req so its scope and state can be checked.
        assertEquals(true, call(p -> module.sendAuthRequest("snsapi_userinfo", "s1", p)));
        SendAuth.Req req = new SendAuth.Req(startedActivity().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("s1", req.state);

        SendAuth.Resp resp = new SendAuth.Resp();
        // The errCode reaches JS unchanged as errcode, while errmsg and state, left unset in the
        // reply, arrive as empty strings rather than null.
        resp.errCode = -2;
        resp.code = "code1";
        ReadableMap data = answerFromWeChat(resp, WXEntryActivity.class, "EventWechatAuth");
        assertEquals(-2, data.getInt("errcode"));
        assertEquals("", data.getString("errmsg"));
        assertEquals("code1", data.getString("code"));
        assertEquals("", data.getString("state"));
    }

    @Test
    public void pay() throws Exception {
        installWeChat();
        WechatModule module = start();
        WritableMap order = Arguments.createMap();
        // Fills five order fields, each with its key plus 1, for example partnerId1.
        for (String key : new String[] {"partnerId", "prepayId", "nonceStr", "timeStamp", "package"}) {
            order.putString(key, key + "1");
        }
        // While sign and extData are still absent, the module resolves false and starts no
        // activity.
        assertEquals(false, call(p -> module.sendPayRequest(order, p)));
        assertNull(startedActivity());

        order.putString("sign", "sign1");
        order.putString("extData", "ext1");
        assertEquals(true, call(p -> module.sendPayRequest(order, p)));
        PayReq req = new PayReq();
        req.fromBundle(startedActivity().getExtras());
        // The appId is not part of the order map; the module supplies it.
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        // The order's package key lands in PayReq.packageValue; joining all seven fields checks
        // them in a single assertion.
        assertEquals("partnerId1 prepayId1 nonceStr1 timeStamp1 package1 sign1 ext1", String.join(" ",
                req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign, req.extData));

        // The reply's returnKey goes through to JS, and an unset extData arrives as an empty
        // string.
        PayResp resp = new PayResp();
        resp.returnKey = "key1";
        ReadableMap data = answerFromWeChat(resp, WXPayEntryActivity.class, "EventWechatPay");
        assertEquals("key1", data.getString("returnKey"));
        assertEquals("", data.getString("extData"));
    }

    @Test
    public void launchMiniProgram() throws Exception {
        installWeChat();
        WechatModule module = start();
        WritableMap program = Arguments.createMap();
        program.putString("username", "gh_1");
        // A username alone is refused, and so is a path without a username; only when path and
        // extMsg join username does the launch resolve true.
        assertEquals(false, call(p -> module.launchMiniProgram(program, p)));
        WritableMap noUsername = Arguments.createMap();
        noUsername.putString("path", "pages/index");
        assertEquals(false, call(p -> module.launchMiniProgram(noUsername, p)));
        program.putString("path", "pages/index");
        program.putString("extMsg", "m1");
        assertEquals(true, call(p -> module.launchMiniProgram(program, p)));

        // The extMsg that comes back from the mini program reaches JS on
        // EventWechatLaunchMiniProgram.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "back1";
        ReadableMap data = answerFromWeChat(resp, WXEntryActivity.class, "EventWechatLaunchMiniProgram");
        assertEquals("back1", data.getString("extMsg"));
    }

    /**
     * Shares a message, expecting success, and decodes the SendMessageToWX.Req that WeChat would
     * receive; every caller passes scene 1, which the assertion relies on.
     */
    private static WXMediaMessage share(WechatModule module, WritableMap message) {
        assertEquals(true, call(p -> module.share(message, p)));
        SendMessageToWX.Req req = new SendMessageToWX.Req(startedActivity().getExtras());
        assertEquals(1, req.scene);
        return req.message;
    }

    /**
     * Builds a share of the given type with scene 1 and title t1, and nests the type's own fields
     * under media.
     */
    private static WritableMap message(String type, WritableMap media) {
        WritableMap message = Arguments.createMap();
        message.putString("type", type);
        message.putInt("scene", 1);
        message.putString("title", "t1");
        message.putMap("media", media);
        return message;
    }

    @Test
    public void shareEachType() throws Exception {
        installWeChat();
        WechatModule module = start();
        WritableMap text = Arguments.createMap();
        text.putString("type", "text");
        text.putString("text", "hello");
        // A text share without a scene is refused; once a scene is set, the text becomes both the
        // WXTextObject text and the message description.
        assertEquals(false, call(p -> module.share(text, p)));
        text.putInt("scene", 1);
        WXMediaMessage sent = share(module, text);
        assertEquals("hello", ((WXTextObject) sent.mediaObject).text);
        assertEquals("hello", sent.description);

        WritableMap media = Arguments.createMap();
        media.putString("url", "https://example.com/a");
        // Non-text types read their fields from the nested media map, while the title is taken
        // from the message itself.
        sent = share(module, message("webpage", media));
        assertEquals("t1", sent.title);
        assertEquals("https://example.com/a", ((WXWebpageObject) sent.mediaObject).webpageUrl);

        media = Arguments.createMap();
        media.putString("musicUrl", "https://example.com/m");
        media.putString("musicLowBandUrl", "https://example.com/ml");
        sent = share(module, message("music", media));
        // Both music URLs are sent; only the low-band one is checked here.
        assertEquals("https://example.com/ml", ((WXMusicObject) sent.mediaObject).musicLowBandUrl);

        media = Arguments.createMap();
        media.putString("videoUrl", "https://example.com/v");
        sent = share(module, message("video", media));
        assertEquals("https://example.com/v", ((WXVideoObject) sent.mediaObject).videoUrl);

        WritableMap noType = Arguments.createMap();
        noType.putInt("scene", 1);
        // A message that has a scene but no type is refused.
        assertEquals(false, call(p -> module.share(noType, p)));

        // Even a reply with only default fields is reported to JS as EventWechatShare.
        answerFromWeChat(new SendMessageToWX.Resp(), WXEntryActivity.class, "EventWechatShare");
    }

    @Test
    public void shareImageAndMiniProgramWithThumbs() throws Exception {
        installWeChat();
        WechatModule module = start();
        // A 64 by 48 PNG in the cache directory, given by its file URI, serves as both the image
        // and the thumbnail.
        File png = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = Uri.fromFile(png).toString();
        WritableMap media = Arguments.createMap();
        media.putString("imageUrl", uri);
        WritableMap message = message("image", media);
        message.putString("thumbUrl", uri);
        // With thumbWidth 16 and thumbHeight 12, the thumb decodes at exactly 16 by 12, while the
        // image data keeps its 64-pixel width.
        message.putInt("thumbWidth", 16);
        message.putInt("thumbHeight", 12);
        WXMediaMessage sent = share(module, message);
        byte[] image = ((WXImageObject) sent.mediaObject).imageData;
        assertEquals(64, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        Bitmap thumb = BitmapFactory.decodeByteArray(sent.thumbData, 0, sent.thumbData.length);
        assertEquals(16, thumb.getWidth());
        assertEquals(12, thumb.getHeight());

        media = Arguments.createMap();
        media.putString("webpageUrl", "https://example.com/w");
        media.putString("userName", "gh_1");
        media.putString("path", "pages/index");
        media.putBoolean("withShareTicket", true);
        media.putInt("miniprogramType", 2);
        message = message("miniProgram", media);
        message.putString("thumbUrl", uri);
        message.putInt("thumbWidth", 16);
        // Only thumbWidth is set here, and the thumb data still decodes at the source's 64-pixel
        // width.
        sent = share(module, message);
        WXMiniProgramObject program = (WXMiniProgramObject) sent.mediaObject;
        // The module appends @app to userName and .html to path, so gh_1 becomes gh_1@app and
        // pages/index becomes pages/index.html; withShareTicket and type 2 pass through unchanged.
        assertEquals("gh_1@app pages/index.html true 2", program.userName + " " + program.path + " "
                + program.withShareTicket + " " + program.miniprogramType);
        assertEquals(64, BitmapFactory.decodeByteArray(sent.thumbData, 0, sent.thumbData.length).getWidth());
    }
}
