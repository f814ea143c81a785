/*
 * Provides a single-video editing screen that plays the clip and offers five tools (trim, crop,
 * speed, rotate, GIF export) from a grid. A tap stores the tool index in mode; index 0 opens its
 * panel at once, while the others go through showAdOrVipGate, and onAdClosed is the other shown
 * path into showFragmentForMode. Trim, crop and speed panels are fragments created lazily and
 * swapped in a shared container, and they call back into trimVideo, exportCropped and
 * saveWithProgress. Rotate and GIF run straight away. Every export writes a new timestamped file
 * through EpEditor and closes the screen when the save callback reports success.
 */
package com.brirevik.screen.recording.activity

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.edmodo.cropper.cropwindow.edge.Edge
import com.luck.picture.lib.PictureSelector
import com.brirevik.screen.recording.App
import com.brirevik.screen.recording.R
import com.brirevik.screen.recording.adapter.EditTypeAdapter
import com.brirevik.screen.recording.base.BaseFragment
import com.brirevik.screen.recording.entity.MediaModel
import com.brirevik.screen.recording.fragment.CropFragment
import com.brirevik.screen.recording.fragment.EditingFragment
import com.brirevik.screen.recording.fragment.SpeedFragment
import com.brirevik.screen.recording.utils.MediaFileUtils
import kotlinx.android.synthetic.main.activity_editv.*
import org.jetbrains.anko.startActivity

/**
 * Activity for editing a video.
 */
class EditvActivity : MediaProcessActivity() {

    /**
     * Crop rectangle in video pixels, filled only by exportCropped just before the crop command is
     * built.
     */
    private var cropWidth = 0f
    private var cropHeight = 0f
    private var cropLeft = 0f
    private var cropTop = 0f
    /**
     * Set once the crop overlay has been fitted, so a later prepare does not fit it again.
     */
    private var videoReady = false
    /**
     * Index of the last tapped tool, matching the icon order in initToolList; starts at 0.
     */
    private var mode = 0

    private lateinit var currentFragment: BaseFragment
    private lateinit var editingFragment: EditingFragment
    private lateinit var cropFragment: CropFragment
    private lateinit var speedFragment: SpeedFragment
    private var videoWidth = 0
    private var videoHeight = 0

    companion object {

        fun start(context: Context, media: MediaModel?) {
            context.startActivity<EditvActivity>(
                "MediaModel" to media
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_editv

    override fun initView() {
        topbar.setTitle("视频编辑")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        // Without a usable video there is nothing to edit, so the screen closes before any player
        // setup.
        if (!loadMediaFromIntent()) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initVideoPlayer()
        showBannerAd(bannerView)
        showFullScreenAd()

    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Tools other than index 0 are only opened from here. Because mode starts at 0, a close
        // before any tap opens the editing panel.
        showFragmentForMode()
    }

    //========================video view==========================================

    private fun initVideoPlayer() {
        video_view.setVideoPath(videoPath)
        video_view.setOnPreparedListener {
            // Seeks 100 ms in so the view shows a frame instead of staying blank before playback.
            video_view.seekTo(100)
            if (!videoReady) {
                fitCropToVideo(it)
            }
        }
        // Resets the icon because playback stopped without a button press.
        video_view.setOnCompletionListener {
            btnPlay.setImageResource(R.mipmap.start_icon)
        }
        btnPlay.setOnClickListener {
            if (video_view.isPlaying) {
                video_view.pause()
                btnPlay.setImageResource(R.mipmap.start_icon)
            } else {
                video_view.start()
                btnPlay.setImageResource(R.mipmap.stop_icon)
            }
        }
        initToolList()
    }

    /**
     * Fits the crop view to the video's aspect ratio inside its current bounds. Example: a
     * 1920x1080 video (rate 1.78) in a 1080x1200 view (ratio 0.9) is wider, so the width stays
     * 1080 and the height becomes 1080 / 1.78, giving 607.
     */
    private fun fitCropToVideo(player: MediaPlayer) {
        videoWidth = player.videoWidth
        videoHeight = player.videoHeight

        val layoutParams = crop_view.layoutParams
        val rate = videoWidth.toFloat() / videoHeight
        if (rate > crop_view.width.toFloat() / crop_view.height) {
            layoutParams.width = crop_view.width
            layoutParams.height = (crop_view.width / rate).toInt()
        } else {
            layoutParams.width = (rate * crop_view.height).toInt()
            layoutParams.height = crop_view.height
        }
        crop_view.layoutParams = layoutParams

        // A blank bitmap of the fitted size gives the crop view an image to draw its window over.
        // The view stays hidden until crop mode.
        val cropWindow =
            Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888)
        crop_view.setImageBitmap(cropWindow)
        crop_view.visibility = View.GONE

        videoReady = true
    }

    //==============tool list===================start========================================

    private fun initToolList() {
        val data = ArrayList<Int>().apply {
            this.add(R.mipmap.icon_jj)
            this.add(R.mipmap.icon_cj)
            this.add(R.mipmap.icon_kmf)
            this.add(R.mipmap.icon_jx)
            this.add(R.mipmap.icon_spzgif)
        }
        val adapter = EditTypeAdapter(data)
        // Five columns put all five tool icons on one row.
        recycler_edit.layoutManager = GridLayoutManager(this, 5)
        recycler_edit.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mode = position
                if (mode == 0) {
                    showFragmentForMode()
                } else
                    showAdOrVipGate(true, true)
            }
        })
    }

    /**
     * Modes 0 and 2 fall through to the shared showFragment call. Mode 1 needs to show the crop
     * overlay too, and modes 3 and 4 export at once, so those branches return early.
     */
    private fun showFragmentForMode() {
        val fragment = when (mode) {
            0 -> {
                if (!this::editingFragment.isInitialized) {
                    editingFragment = EditingFragment(this, mMediaModel)
                }
                editingFragment
            }
            1 -> {
                if (!this::cropFragment.isInitialized) {
                    cropFragment = CropFragment(this)
                }
                showFragment(cropFragment)
                crop_view.visibility = View.VISIBLE
                return
            }
            2 -> {
                if (!this::speedFragment.isInitialized) {
                    speedFragment = SpeedFragment(this)
                }
                speedFragment
            }
            3 -> {
                exportRotatedVideo()
                return
            }
            4 -> {
                exportGif()
                return
            }
            else -> return
        }
        showFragment(fragment)
    }

    private fun showFragment(fragment: BaseFragment) {
        val fragmentManager = supportFragmentManager

        val transaction = fragmentManager.beginTransaction()

        // A fragment added before is only shown again, so it keeps its state and is not added
        // twice.
        if (fragment.isAdded)
            transaction.show(fragment)
        else
            transaction.add(R.id.fl_vedio_edit, fragment)

        // The previous panel is hidden only when it differs, so picking the same tool twice leaves
        // it visible.
        if (this::currentFragment.isInitialized && currentFragment != fragment) {
            transaction.hide(currentFragment)
        }

        currentFragment = fragment

        transaction.commit()
        // The container is revealed 100 ms after the commit, which runs asynchronously.
        fl_vedio_edit.postDelayed({
            fl_vedio_edit.visibility = View.VISIBLE
        }, 100)
    }
//==============tool list======================end=======================================

    //==========save=============
    fun saveWithProgress(value: Double) {
        // A value of exactly 1.0 counts as unchanged and produces no file. Any other value is
        // passed on unchanged as the PTS factor.
        println("doSave: progress=$value")
        if (value == 1.0) {
            Toast.makeText(this, "未修改，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }
        showProgress()
        // Keeps the source file's extension so the output container matches the input.
        val targetPath =
            "${App.getInstance().moviesPath}/vid_${MediaFileUtils.getTimestampName()}${
                videoPath.substring(videoPath.lastIndexOf("."))
            }"
        val factor = value.toFloat()
        println("doSave: setpts=$factor")

        EpEditor
            .changePTS(
                videoPath,
                targetPath,
                factor,
                EpEditor.PTS.ALL,

                createSaveCallback(targetPath, object : SaveCallback {
                    override fun success() {
                        PictureSelector.create(this@EditvActivity).externalPictureVideo(targetPath)
                        finish()
                    }
                })
            )
    }

    private fun exportGif() {
        showProgress()
        val targetPath =
            "${App.getInstance().picturesPath}/img_${MediaFileUtils.getTimestampName()}.gif"

        // Plain ffmpeg arguments: GIF output at a 2000k bitrate and 10 frames per second, scaled
        // to 320 px wide with the height following the aspect ratio.
        val builder =
            "-i $videoPath -f gif -b 2000k -r 10 -vf scale=320:-1 $targetPath"
        EpEditor.execCmd(
            builder,
            0L,
            createSaveCallback(targetPath, object : SaveCallback {
                override fun success() {
                    finish()
                }

            })
        )
    }

    private fun exportRotatedVideo() {
        showProgress()
        val targetPath =
            "${App.getInstance().moviesPath}/vid_${MediaFileUtils.getTimestampName()}${
                videoPath.substring(videoPath.lastIndexOf("."))
            }"

        val builder = EpVideo(videoPath)
        // Turns the video 90 degrees without mirroring it.
        builder.rotation(90, false)

        EpEditor.exec(
            builder,
            EpEditor.OutputOption(targetPath),
            createSaveCallback(targetPath, object : SaveCallback {
                override fun success() {

                    PictureSelector.create(this@EditvActivity).externalPictureVideo(targetPath)
                    finish()
                }

            })
        )
    }

    // ================================Crop Process=============================   start
    fun findViewCached(id: Int): View = findViewById(id)

    fun hideEditViews() {
        crop_view.visibility = View.GONE
        fl_vedio_edit.visibility = View.GONE
    }

    /**
     * Edge coordinates are in crop-view pixels and are scaled to video pixels. Example: a
     * 1920-wide video in a 1080-wide view with left edge 270 and right edge 810 gives cropLeft 480
     * and cropWidth 1440.
     */
    fun exportCropped() {
        showProgress()
        // crop edges in view coordinates, scaled to the video size
        cropLeft = Edge.LEFT.coordinate * videoWidth / crop_view.width
        cropTop = Edge.TOP.coordinate * videoHeight / crop_view.height
        cropWidth = Edge.RIGHT.coordinate * videoWidth / crop_view.width - cropLeft
        cropHeight = Edge.BOTTOM.coordinate * videoHeight / crop_view.height - cropTop
        // Crop output always uses .mp4, unlike the other exports, which keep the source extension.
        val targetPath = App.getInstance().moviesPath + "/vid_" +
            MediaFileUtils.getTimestampName() + ".mp4"
        val complexCommand = EpVideo(videoPath)
        complexCommand.crop(cropWidth, cropHeight, cropLeft, cropTop)

        EpEditor.exec(
            complexCommand,
            EpEditor.OutputOption(targetPath),
            createSaveCallback(targetPath, object : SaveCallback {
                override fun success() {
                    PictureSelector.create(this@EditvActivity).externalPictureVideo(targetPath)
                    finish()
                }

            })
        )
    }

    /**
     * start and end are absolute times, and the clip takes start plus a duration. Trimming from 2
     * to 7 passes 2 and a duration of 5.
     */
    fun trimVideo(start: Float, end: Float) {
        showProgress()
        val targetPath = App.getInstance().moviesPath + "/vid_" +
            MediaFileUtils.getTimestampName() +
            videoPath.substring(videoPath.lastIndexOf("."))

        val complexCommand = EpVideo(videoPath)
        complexCommand.clip(start, end - start)
        EpEditor.exec(
            complexCommand,
            EpEditor.OutputOption(targetPath),
            createSaveCallback(targetPath, object : SaveCallback {
                override fun success() {
                    PictureSelector.create(this@EditvActivity).externalPictureVideo(targetPath)
                    finish()
                }

            })
        )
    }

    // ================================Crop Process=============================  end

    override fun onPause() {
        // Pausing when leaving keeps the play icon in step with the player when the screen
        // returns.
        if (video_view.isPlaying) {
            video_view.pause()
            btnPlay.setImageResource(R.mipmap.start_icon)
        }
        super.onPause()
    }
}
