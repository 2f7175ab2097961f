/*
 * Plays the video whose address comes in the "url" intent extra, using a VideoHandlerView that is
 * the activity's whole content view.
 */
package com.synelin.proximity.base;

import android.net.Uri;
import android.os.Bundle;

import com.synelin.proximity.base.view.VideoHandlerView;

public class VideoActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VideoHandlerView videoHandlerView = new VideoHandlerView(this);
		setContentView(videoHandlerView);
		videoHandlerView.startVideo(Uri.parse(getIntent().getStringExtra("url")));
	}
}
