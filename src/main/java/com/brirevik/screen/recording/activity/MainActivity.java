/*
 * Home screen that starts and stops screen recording. initView wires the top bar, three buttons
 * and the recording notification, then, unless the launch is ad-free, shows a banner and preloads
 * a full-screen ad. It then asks for storage access, and the full-screen ad is shown once that
 * request is answered. Recording begins in onAdClosed, which sets the recording flag and registers
 * the save listener. onOtherActivityResult then either starts the timer or, on a null intent,
 * undoes that state. The save listener copies each finished file into the Movies folder and clears
 * the flag.
 */
package com.brirevik.screen.recording.activity;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.App;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.ads.AdBaseActivity;
import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.ads.AdManager;
import com.brirevik.screen.recording.notification.NotificationHelper;
import com.brirevik.screen.recording.utils.FileUtils;
import com.brirevik.screen.recording.utils.MediaFileUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import g.d.a.a.b;

import kotlin.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;

public final class MainActivity extends AdBaseActivity {
	/**
	 * Set true in bindRecordService and back to false when a saved file arrives or when a result
	 * comes back with no data. The record button reads it to choose between stopping and starting.
	 */
	private boolean recording;
	private HashMap viewCache;

	/**
	 * Called from both onAdClosed and onOtherActivityResult, and each call passes a new listener
	 * object.
	 */
	private final void registerSaveListener() {
		g.d.a.b.b.e().g(new b() {
			@Override public void b(File f) {
				super.b(f);
				File absoluteFile = f.getAbsoluteFile();
				System.out.println(absoluteFile);
				App context = App.getInstance();
				// The target has the form <Movies>/<app name>/vid_<timestamp>.mp4. The source file
				// is deleted only after the copy and the scan call. recording is cleared before
				// that, so the next button press starts a recording rather than stopping one.
				String targetName = context.getMoviesPath() + "/vid_" + MediaFileUtils.getTimestampName() + ".mp4";
				FileUtils.copyFile(f.getAbsolutePath(), targetName);
				MediaFileUtils.scanFile(MainActivity.this, targetName);
				MainActivity.this.recording = false;
				FileUtils.deleteFile(f.getAbsolutePath());
				Toast.makeText(MainActivity.this, "录屏已保存！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private final void bindRecordService() {
		MainActivity.this.recording = true;
		g.d.a.b.b.e().h(MainActivity.this);
	}

	private final void unbindRecordService() {
		g.d.a.b.b.e().j(MainActivity.this);
	}

	private final void setupNotification() {
		g.d.a.b.b.e().f(new g.d.a.a.a() {
			// Built anew on each call. setOngoing keeps the user from swiping it away, and both
			// title and text use service_start.
			@Override public final Notification a() {
				String text = MainActivity.this.getString(R.string.service_start);
				NotificationCompat.Builder builder = NotificationHelper.getInstance().buildSystemNotification();
				builder.setOngoing(true);
				builder.setContentTitle(text);
				builder.setContentText(text);
				builder.setDefaults(Notification.DEFAULT_ALL);
				return builder.build();
			}
		});
	}

	private final void setupViews() {
		((QMUITopBarLayout) findView(ViewIds.topBar)).setTitle("录屏大师");
		((QMUITopBarLayout) findView(ViewIds.topBar)).addRightImageButton(R.mipmap.icon_mine, R.id.top_bar_right_image).setOnClickListener(
				new View.OnClickListener() {
					@Override public final void onClick(View v) {
						AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class, new Pair[0]);
					}
				});
		((QMUIAlphaImageButton) findView(ViewIds.btnRecord)).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View it) {
				XXPermissions.with(MainActivity.this)
						.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
						.request(new OnPermissionCallback() {
					@Override public void onGranted(List<String> permissions, boolean all) {
						if (all) {
							// When every permission is granted and a recording is running, the
							// press stops the timer, resets its base to now so it reads zero,
							// calls unbindRecordService and restores the start icon. When no
							// recording is running, control passes to the inherited
							// showAdOrVipGate(false, false).
							if (recording) {
								((Chronometer) findView(ViewIds.cTime)).stop();
								Chronometer c_time = (Chronometer) findView(ViewIds.cTime);
								c_time.setBase(SystemClock.elapsedRealtime());
								unbindRecordService();
								((QMUIAlphaImageButton) findView(ViewIds.btnRecord)).setImageResource(
										R.mipmap.start_lz);
								return;
							}
							showAdOrVipGate(false, false);
						} else {
							// A partial grant opens the permission settings page, as a denial does
							// below.
							XXPermissions.startPermissionActivity(MainActivity.this, permissions);
						}

					}

					@Override public void onDenied(List<String> permissions, boolean never) {
						XXPermissions.startPermissionActivity(MainActivity.this, permissions);
					}
				});
			}
		});
		((QMUIAlphaImageButton) findView(ViewIds.btnMulp)).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				AnkoInternals.internalStartActivity(MainActivity.this, MulpActivity.class, new Pair[0]);
			}
		});
		((QMUIAlphaImageButton) findView(ViewIds.btnPickVideo)).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				AnkoInternals.internalStartActivity(MainActivity.this, PickerVideoActivity.class, new Pair[0]);
			}
		});
		setupNotification();
	}

	private final void requestStoragePermission() {
		// Ad-free launches return here, so they get no banner, no full-screen ad and no storage
		// prompt at startup.
		if (AdConfig.isAdFree) {
			return;
		}
		AdManager.getInstance().setActivity(MainActivity.this);
		AdManager.getInstance().fetchFullScreenAd(false);
		AdManager.getInstance().setActivity(MainActivity.this);
		AdManager.getInstance().showBannerAd((FrameLayout) findView(ViewIds.bannerContainer));
		XXPermissions.with(MainActivity.this)
				.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
				.request(new OnPermissionCallback() {
			@Override public void onGranted(List<String> permissions, boolean all) {
				onPermissionChecked();
			}

			// A denial still continues startup, so the full-screen ad is shown whether or not
			// access was granted.
			@Override public void onDenied(List<String> permissions, boolean never) {
				OnPermissionCallback.super.onDenied(permissions, never);
				onPermissionChecked();
			}
		});
	}

	/**
	 * Startup continues here once the storage permission has been answered: the interstitial is
	 * requested (counted by AdManager).
	 */
	private void onPermissionChecked() {
		showFullScreenAd();
	}

	@Override protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent undoes the start: recording is cleared and unbindRecordService runs. With
		// data, the icon switches to stop, the result is passed on, the save listener is
		// registered, and the timer restarts.
		if (data != null) {
			((QMUIAlphaImageButton) findView(ViewIds.btnRecord)).setImageResource(R.mipmap.stop_lz);
			g.d.a.b.b.e().d(requestCode, resultCode, data, true, true);
			MainActivity.this.registerSaveListener();
			Chronometer c_time = (Chronometer) findView(ViewIds.cTime);
			// Setting the base to the current elapsedRealtime just before start makes the display
			// begin at 00:00.
			c_time.setBase(SystemClock.elapsedRealtime());
			((Chronometer) findView(ViewIds.cTime)).start();
		} else {
			MainActivity.this.recording = false;
			unbindRecordService();
			g.d.a.b.b.e().i();
		}
	}

	@Override protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override protected void initView() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		setupViews();
		requestStoragePermission();
	}

	/**
	 * recording becomes true here, before any activity result arrives, so the next press of the
	 * record button takes the stop branch.
	 */
	@Override protected void onAdClosed() {
		super.onAdClosed();
		MainActivity.this.bindRecordService();
		MainActivity.this.registerSaveListener();
	}

	/**
	 * Same memoizing lookup as in the other screens: each id is resolved once with findViewById,
	 * and a cached null is looked up again.
	 */
	public View findView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View v = (View) this.viewCache.get(id);
		if (v == null) {
			v = this.findViewById(id);
			this.viewCache.put(id, v);
		}
		return v;
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Ad resources are released after the base teardown; ad-free launches never started the ad SDK.
		if (!AdConfig.isAdFree) AdManager.getInstance().release();
	}
}
