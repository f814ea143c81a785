package com.brirevik.screen.recording.utils;

import android.content.Context;

import com.brirevik.screen.recording.R;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;

public class NetworkInitializer {

    /**
     * HTTP client and the backend base URL setting for RxHttp.
     */
    public static void initNetwork(Context context) {
        RxHttp.init(new OkHttpClient());
        RxHttp.setBaseUrl(context.getString(R.string.api_base_url));
    }
}
