/*
 * Runs WeChat Pay in two signed steps. wechatPayUnifyOrder builds the order fields, signs them and
 * posts them as XML through OkHttp. The answer is parsed into a map and checked, and only a full
 * success moves to the UI thread for sendPayReq. sendPayReq signs a second field set, stores the
 * listener in the static pendingListener and hands the request to the WeChat SDK. The payment
 * activity later passes WeChat's intent through handleIntent, which needs the static api that
 * sendPayReq created, and then onPayResp delivers the result once and clears the listener.
 */
package com.brirevik.screen.recording.loginAndVip.wechatpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;

import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.user.Md5Util;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WeChat Pay (API v2, APP): a signed unified order to the pay gateway setting, then a PayReq
 * through the WeChat SDK. WeChat's answer arrives in wxapi.WXPayEntryActivity and goes to the
 * pending listener.
 */
public class WechatPayTools {
    /**
     * Shared by every order request.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Set by sendPayReq and read by handleIntent; it stays null until a payment has been sent, and
     * handleIntent returns false until then.
     */
    private static IWXAPI api;
    /**
     * Listener of the payment in flight. Starting a second payment before the first is answered
     * replaces it.
     */
    private static OnRequestListener pendingListener;

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        // The TreeMap keeps the keys sorted by name, which also fixes the order of the XML
        // elements; sign sorts its own copy again.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("mch_id", mchId);
        params.put("nonce_str", nonce());
        params.put("body", model.getBody());
        params.put("attach", model.getPackageName());
        params.put("out_trade_no", model.getOrderNo());
        params.put("total_fee", model.getPrice());
        params.put("notify_url", model.getNotifyUrl());
        params.put("trade_type", "APP");
        // sign runs before its own key is added and skips that key anyway, so the signature covers
        // only the non-empty fields above.
        params.put("sign", sign(params, apiKey));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Empty values are dropped here exactly as sign drops them, so the posted fields and
            // the signed fields stay the same.
            if (!TextUtils.isEmpty(e.getValue())) {
                // Each value is wrapped in CDATA, so characters such as < or & in body need no
                // escaping.
                xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue())
                        .append("]]></").append(e.getKey()).append('>');
            }
        }
        xml.append("</xml>");
        // The gateway address comes from a string resource, and the body is posted as UTF-8
        // text/xml.
        Request request = new Request.Builder().url(activity.getString(R.string.wechat_pay_url))
                .post(RequestBody.create(xml.toString(), MediaType.get("text/xml; charset=utf-8"))).build();
        // OkHttp runs these callbacks on a worker thread, so listener is called off the main
        // thread on every failure path below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onCallback(-1, "下单失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Map<String, String> result;
                try {
                    // parseXml flattens the direct children of the root element into a map. A
                    // missing body or malformed XML ends in the catch, which reports the HTTP
                    // status instead.
                    result = parseXml(response.body().string());
                } catch (Exception e) {
                    listener.onCallback(-1, "下单失败：" + response.code());
                    return;
                } finally {
                    // The finally block closes the response on both paths, after the body has been
                    // read into a string.
                    response.close();
                }
                // A failed return_code reports return_msg. A successful return_code with a failed
                // result_code reports err_code_des.
                if (!"SUCCESS".equals(result.get("return_code"))) {
                    listener.onCallback(-1, "下单失败：" + result.get("return_msg"));
                } else if (!"SUCCESS".equals(result.get("result_code"))) {
                    listener.onCallback(-1, "下单失败：" + result.get("err_code_des"));
                } else {
                    // Only a full success gets here; sendPayReq runs on the UI thread and needs
                    // only prepay_id from the answer.
                    activity.runOnUiThread(() -> sendPayReq(activity, appId, mchId, apiKey, result.get("prepay_id"), listener));
                }
            }
        });
    }

    private static void sendPayReq(Activity activity, String appId, String mchId, String apiKey,
                                   String prepayId, OnRequestListener listener) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.prepayId = prepayId;
        // This fixed literal is also signed below under the key package, so the signed value and
        // the sent value match.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonce();
        // The timestamp is in Unix seconds: 12345678 ms becomes "12345".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The second signature uses the client-side key names (partnerid, prepayid, noncestr,
        // timestamp) and must contain exactly the values placed in req.
        Map<String, String> p = new TreeMap<>();
        p.put("appid", appId);
        p.put("partnerid", mchId);
        p.put("prepayid", prepayId);
        p.put("package", req.packageValue);
        p.put("noncestr", req.nonceStr);
        p.put("timestamp", req.timeStamp);
        req.sign = sign(p, apiKey);
        // A new IWXAPI replaces the static one on each payment, and handleIntent later uses this
        // instance.
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
        // The listener is stored before sendReq so that the answer can find it. If sendReq returns
        // false, the listener is cleared and told directly with -1.
        pendingListener = listener;
        if (!api.sendReq(req)) {
            pendingListener = null;
            listener.onCallback(-1, "请先安装微信");
        }
    }

    public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api != null && api.handleIntent(intent, handler);
    }

    /**
     * Called by WXPayEntryActivity with WeChat's answer to the pending payment.
     */
    public static void onPayResp(BaseResp resp) {
        // The listener is taken and cleared first, so a repeated or late answer finds null and is
        // ignored.
        OnRequestListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        // errCode 0 maps to success and user cancel to its own message; anything else uses
        // WeChat's errStr or a default. The code itself is passed through unchanged.
        String message = resp.errCode == 0 ? "支付成功" : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消"
                : TextUtils.isEmpty(resp.errStr) ? "支付失败" : resp.errStr;
        listener.onCallback(resp.errCode, message);
    }

    /**
     * v2 MD5 signature: non-empty params sorted by name as k=v&..., then &key=apiKey, upper-case hex.
     */
    private static String sign(Map<String, String> params, String apiKey) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys even when the caller's map is unsorted. For
        // example, {b=2, a=1, c=""} with key K gives "a=1&b=2&key=K" before hashing.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && !TextUtils.isEmpty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        // Md5Util returns lower-case hex, so it is upper-cased here.
        return Md5Util.md5(sb.append("key=").append(apiKey).toString()).toUpperCase(Locale.ROOT);
    }

    private static String nonce() {
        // 32 hex characters from a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> map = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            // Depth 2 means the direct children of the root element; nextText reads the child's
            // text and moves to its end tag.
            if (e == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                map.put(parser.getName(), parser.nextText());
            }
        }
        // A repeated name keeps its last value. An answer with no children gives an empty map, so
        // return_code is null and the order reports failure.
        return map;
    }
}
