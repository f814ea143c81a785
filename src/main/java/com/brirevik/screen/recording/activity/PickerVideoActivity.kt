/*
 * Shows every video that VideoLoader.loadVideos returns in a three-column grid and lets the user
 * pick one to open in EditvActivity. The grid is filled only after the whole storage permission
 * group is granted. A denial shows an empty view whose button opens the app's settings and sets
 * pendingSettingsReturn, so onResume retries. The adapter reports each selection change through
 * onVideoSelected, which stores it and shows the confirm button only while something is selected.
 * Pressing that button passes the selection to EditvActivity and closes this screen.
 */
package com.brirevik.screen.recording.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.brirevik.screen.recording.R
import com.brirevik.screen.recording.ViewIds
import com.brirevik.screen.recording.adapter.PickerVideoAdapter
import com.brirevik.screen.recording.base.BaseActivity
import com.brirevik.screen.recording.entity.MediaModel
import com.brirevik.screen.recording.utils.VideoLoader

class PickerVideoActivity : BaseActivity(), PickerVideoAdapter.OnVideoSelectListener {

    private lateinit var adapter: PickerVideoAdapter
    /**
     * Holds the adapter's latest selection, or null when nothing is picked.
     */
    private var selectedMedia: MediaModel? = null
    /**
     * Set when the settings screen is launched from the denial view, and cleared on the next
     * resume.
     */
    private var pendingSettingsReturn = false

    override fun getLayoutId(): Int = R.layout.activity_picker_video

    override fun initView() {
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.picker_top_bar)
        topBar.setTitle("所有视频")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        adapter = PickerVideoAdapter(ArrayList())
        adapter.setOnVideoSelectListener(this)
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_picker_video)
        // The grid has three columns.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        findViewById<QMUIAlphaImageButton>(ViewIds.ib_picker_video).setOnClickListener {
            finishWithSelection()
        }

        requestStoragePermission()
    }

    private fun requestStoragePermission() {
        XXPermissions.with(this)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    // Anything short of a full grant shows the denial view with its settings
                    // button.
                    if (allGranted) loadVideos() else showPermissionDenied()
                }

                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    showPermissionDenied()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        if (pendingSettingsReturn) {
            pendingSettingsReturn = false
            // Only READ_EXTERNAL_STORAGE is checked again. If it is still missing, the denial view
            // remains.
            if (XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val emptyView = findViewById<QMUIEmptyView>(ViewIds.empty_view)
                // The loading indicator remains until onLoaded either hides the empty view or
                // shows the no-videos message.
                emptyView.setLoadingShowing(true)
                loadVideos()
            }
        }
    }

    private fun showPermissionDenied() {
        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "未授予权限，无法访问媒体库！", null, "打开权限", View.OnClickListener {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
            pendingSettingsReturn = true
        })
    }

    private fun loadVideos() {
        VideoLoader.loadVideos(this, object : VideoLoader.VideoLoadCallback {
            override fun onLoaded(videos: ArrayList<MediaModel>) {
                adapter.setNewData(videos)
                if (adapter.itemCount > 0) {
                    findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
                } else {
                    findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "暂无视频", null, null, null)
                }
            }
        })
    }

    override fun onVideoSelected(mediaModel: MediaModel?) {
        selectedMedia = mediaModel
        val btn = findViewById<ImageButton>(ViewIds.ib_picker_video)
        // A null selection hides the confirm button completely (GONE), so it cannot be pressed
        // without a pick.
        btn.visibility = if (selectedMedia != null) View.VISIBLE else View.GONE
    }

    private fun finishWithSelection() {
        // The editor opens only when there is a selection, but the picker finishes in both cases.
        selectedMedia?.let { EditvActivity.start(this, it) }
        finish()
    }
}
