/* Stand-in for the Kotlin Android Extensions synthetic accessors of activity_editv (Gradle-only plugin output): views looked up by id. */
package kotlinx.android.synthetic.main.activity_editv

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.screen.recording.R
import com.edmodo.cropper.CropImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each access runs findViewById again; the plugin's accessors cache found views per activity.
 */
val Activity.topbar get() = findViewById<QMUITopBarLayout>(R.id.topbar)!!
val Activity.video_view get() = findViewById<VideoView>(R.id.video_view)!!
val Activity.btnPlay get() = findViewById<ImageView>(R.id.btnPlay)!!
val Activity.crop_view get() = findViewById<CropImageView>(R.id.crop_view)!!
val Activity.recycler_edit get() = findViewById<RecyclerView>(R.id.recycler_edit)!!
val Activity.fl_vedio_edit get() = findViewById<FrameLayout>(R.id.fl_vedio_edit)!!
val Activity.bannerView get() = findViewById<FrameLayout>(R.id.bannerView)!!
