/*
 * Lists the recordings that VideoLoader finds in the app's movies directory, and lets each row be
 * played, renamed, trimmed in EditvActivity, deleted or shared. initView sets up the list and then
 * asks for the storage permission group. Once every permission is granted, loadMedia fills the
 * adapter and wires the row buttons. A denial shows an empty view whose button opens the app's
 * system settings and sets pendingSettingsReturn, so onResume can retry the load. Rename and
 * delete both end by reloading, and sharing waits until the ad gate closes, with the path carried
 * in sharePath.
 */
package com.brirevik.screen.recording.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.brirevik.screen.recording.App
import com.brirevik.screen.recording.R
import com.brirevik.screen.recording.ViewIds
import com.brirevik.screen.recording.ads.AdBaseActivity
import com.brirevik.screen.recording.adapter.MediaInfoAdapter
import com.brirevik.screen.recording.entity.MediaModel
import com.brirevik.screen.recording.utils.FileUtils
import com.brirevik.screen.recording.utils.MediaFileUtils
import com.brirevik.screen.recording.utils.VideoLoader
import java.util.Locale

class MulpActivity : AdBaseActivity() {

    /**
     * Created empty in setupRecyclerView and refilled through setNewData on every load.
     */
    private lateinit var adapter: MediaInfoAdapter
    /**
     * Set only after the settings screen is launched from the denial view; onResume clears it, so
     * only the first resume after that launch retries the load.
     */
    private var pendingSettingsReturn = false
    private lateinit var mediaList: ArrayList<MediaModel>
    /**
     * Path of the row whose share button was pressed last; onAdClosed reads it.
     */
    private var sharePath: String? = null

    override fun getLayoutId(): Int = R.layout.activity_mulp

    override fun initView() {
        val topBar = findViewById<QMUITopBarLayout>(ViewIds.mulp_top_bar)
        topBar.setTitle("我的录屏")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        setupRecyclerView()
        // Nothing reads the movies directory until this request reports that every permission was
        // granted.
        requestStoragePermission()
        showFullScreenAd()
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(ViewIds.rv_xc)
        adapter = MediaInfoAdapter(ArrayList())
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The default animator is cast to SimpleItemAnimator and its change animations are turned
        // off, so item updates redraw in place without a crossfade.
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun requestStoragePermission() {
        XXPermissions.with(this)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    // A partial grant of the group is handled the same way as a denial.
                    if (allGranted) {
                        loadMedia()
                    } else {
                        showPermissionDenied()
                    }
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
            // Only READ_EXTERNAL_STORAGE is checked again here, not the whole group. If it is
            // still missing, the denial view stays as it was.
            if (XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val emptyView = findViewById<QMUIEmptyView>(ViewIds.empty_view)
                // The loading indicator stays until onLoaded either hides the view or shows the
                // empty message.
                emptyView.setLoadingShowing(true)
                loadMedia()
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

    private fun loadMedia() {
        // mediaList is assigned only in this callback, so the row handlers below index the list
        // last handed to the adapter.
        VideoLoader.loadVideosInDirectory(this, App.getInstance().getMoviesPath(),
            object : VideoLoader.VideoLoadCallback {
                override fun onLoaded(videos: ArrayList<MediaModel>) {
                    mediaList = videos
                    adapter.setNewData(videos)
                    // The empty state is chosen from the adapter's count after the new data is
                    // set, so a zero-length result shows the no-recordings message.
                    if (adapter.itemCount > 0) {
                        findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
                    } else {
                        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "暂无录屏", null, null, null)
                    }
                }
            })
        // Child views must be registered here before setOnItemChildClickListener receives their
        // clicks.
        adapter.addChildClickViewIds(
            R.id.iv_play,
            R.id.iv_edit,
            R.id.iv_del,
            R.id.iv_share,
            R.id.iv_cut
        )
        // position indexes mediaList, which is the same list last passed to setNewData, so rows
        // and entries stay in step.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_play -> // 实现播放功能
                    PictureSelector.create(this).externalPictureVideo(mediaList[position].path)

                R.id.iv_edit -> // 实现编辑功能
                    showRenameDialog(mediaList[position].path)

                R.id.iv_cut ->
                    EditvActivity.start(this, mediaList[position])

                R.id.iv_del -> {
                    QMUIDialog.MessageDialogBuilder(this).setMessage("确认删除本视频？")
                        .addAction("取消") { dialog, index -> dialog.dismiss() }
                        .addAction("确定") { dialog, index ->
                            dialog.dismiss()
                            // The file is removed only after the confirm action, using the
                            // position captured when the delete button was pressed.
                            deleteMediaFile(mediaList[position].path)
                        }
                        .show()
                }

                R.id.iv_share -> {
                    sharePath = mediaList[position].path
                    // The actual share is deferred to onAdClosed; only the path is stored now.
                    showAdOrVipGate(true, true)
                }
            }
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Shares whatever path the most recent share tap stored.
        FileUtils.shareFile(this, sharePath)
    }

    private fun showRenameDialog(path: String) {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle("修改名称").setPlaceholder("在此输入名称")
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction("确定") { dialog, index ->
                val text = builder.editText.text
                if (!text.isNullOrEmpty()) {
                    // The old extension is kept and lower-cased. For example, "/x/rec.MP4" with
                    // input "clip" gives the new name "clip.mp4".
                    val extension =
                        path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.ROOT)
                    val newPath = FileUtils.renameFile(path, "$text.$extension")
                    dialog.dismiss()
                    // An empty result from renameFile skips the rescan and the reload. The dialog
                    // is already dismissed either way.
                    if (!TextUtils.isEmpty(newPath)) {
                        MediaFileUtils.scanFile(this, newPath)
                        // scanFile is called first, and the reload is posted to the main looper
                        // one second later.
                        Handler(Looper.getMainLooper()).postDelayed({ loadMedia() }, 1000L)
                    }
                } else {
                    // Empty input leaves the dialog open so the user can type again.
                    Toast.makeText(applicationContext, "输入内容不能为空", Toast.LENGTH_SHORT).show()
                }
            }
        builder.show()
    }

    private fun deleteMediaFile(path: String) {
        FileUtils.deleteFile(path)
        // The list is reloaded after the delete call, whatever that call did.
        loadMedia()
    }
}
