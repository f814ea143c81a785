/*
 * Fetches one value from the backend's config and keeps it in a static field that other code reads
 * directly. Until a call answers, or when it fails, the field keeps its previous value, which is
 * empty at start.
 */
package com.brirevik.screen.recording.user;

import com.brirevik.screen.recording.loginAndVip.model.AdConfigModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/**
 * Customer-service QQ from the backend's config (key "kefu", entry "qq").
 */
public class KefuConfig {
    public static String kefuQq = "";

    /**
     * The request runs asynchronously and its result is applied on the main thread. Only code 200
     * with a non-null entry replaces the value; errors are only printed.
     */
    public static void fetchKefuQq() {
        RxHttp.postForm("api/queryConfigByKey").add("key", "kefu").asClass(AdConfigModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.getCode() == 200 && model.getObj() != null && model.getObj().get("qq") != null) {
                        kefuQq = model.getObj().get("qq");
                    }
                }, Throwable::printStackTrace);
    }
}
