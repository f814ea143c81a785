package com.brirevik.screen.recording.utils;

import android.content.Context;

import com.brirevik.screen.recording.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;

public class NetworkInitializer {

    /**
     * HTTP client and the backend base URL setting for RxHttp.
     */
    public static void initNetwork(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RxHttp.init(client);
        RxHttp.setBaseUrl(context.getString(R.string.api_base_url));
    }
}
