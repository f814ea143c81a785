/*
 * Displays the activity_mylp layout on a BaseActivity screen, setting it in onCreate and reporting
 * it from getLayoutId.
 */
package com.brirevik.screen.recording.activity

import com.brirevik.screen.recording.R
import com.brirevik.screen.recording.base.BaseActivity

class MylpActivity : BaseActivity() {
    override fun initView() {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylp)
    }

    /**
     * Must match the layout passed to setContentView in onCreate.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_mylp
    }

}
