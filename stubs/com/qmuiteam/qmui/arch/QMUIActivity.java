/* Stand-in for QMUI arch's QMUIActivity (com.qmuiteam:arch, not served): the app's activities only need an AppCompatActivity. */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {
}
