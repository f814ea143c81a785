/*
 * Publishes the Application as a static singleton in onCreate and installs multidex in
 * attachBaseContext, before onCreate runs. onCreate then sets up permission scoping, swipe-back
 * tracking, networking and the LitePal database once per process. The two path getters build
 * per-app folders under the shared Pictures and Movies directories.
 */
package com.brirevik.screen.recording;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.brirevik.screen.recording.utils.FileUtils;
import com.brirevik.screen.recording.utils.NetworkInitializer;

import com.hjq.permissions.XXPermissions;

import org.litepal.LitePal;

public class App extends Application {
    /**
     * Set only in onCreate, so getInstance returns null if it is called before the Application has
     * been created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Both getters append the app_name string to the public directory, giving for example
     * .../Pictures/<app name>. Each call asks FileUtils to create the folder, and the path is
     * returned whatever createDirectory reports.
     */
    public String getPicturesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/" + getText(R.string.app_name);
        FileUtils.createDirectory(path);
        return path;
    }

    public String getMoviesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                .getAbsolutePath() + "/" + getText(R.string.app_name);
        boolean b = FileUtils.createDirectory(path);
        System.out.println("getImagePath: " + b);
        return path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);
        NetworkInitializer.initNetwork(this);
        LitePal.initialize(this);
    }
}
