/*
 * Shows the timing detail settings screen by inflating its layout; the class has no further logic.
 */
package com.galdarix.internet.conditioner.v2.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.galdarix.internet.conditioner.v2.R;

/**
 * 定时详细设置界面
 */
public class TimingDetailActivity extends Activity {

	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.ac_timing_detail);
     }
	
}
