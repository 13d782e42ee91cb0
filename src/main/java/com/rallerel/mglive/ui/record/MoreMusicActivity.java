/*
 * Shows a fixed layout on creation and has no state, input handling or result of its own.
 */
package com.rallerel.mglive.ui.record;

import android.app.Activity;
import android.os.Bundle;

import com.rallerel.mglive.R;

public class MoreMusicActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qupai_more_music);
	}
}
