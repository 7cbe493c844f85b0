/*
 * Plays one of two bundled raw resources on a SurfaceView, with the choice made by an int extra
 * read when the layout id is requested. The player field is shared by the surface callbacks and
 * onDestroy: surfaceCreated builds, configures and starts a fresh player, and surfaceDestroyed
 * stops and releases it. The activity finishes with no transition when playback completes or the
 * back image is tapped.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;

public class VideoSurfaceActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,MediaPlayer.OnCompletionListener{
	public static final String PLAY_INDEX = "playIndex";
	private ImageView iv_back;
	private int playIndex = 0;
	private SurfaceView surface;
	private MediaPlayer player; 
	private SurfaceHolder surfaceHolder; 
	@Override
	protected Object getContentViewId() {
		Intent it = getIntent();
		if (it != null) {
			// Read here, before the layout is set, so the index is in place before any surface
			// callback runs; a missing extra gives 0.
			playIndex = it.getIntExtra(PLAY_INDEX, 0);
		}
		return R.layout.activity_video_surface;
	}

	@Override
	protected void IniView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		surface = (SurfaceView) this.findViewById(R.id.surface);
		surfaceHolder = surface.getHolder();
	}

	@Override
	protected void IniLister() {
		iv_back.setOnClickListener(this);
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void IniData() {
		// Older Android versions need push-buffer surfaces for MediaPlayer video output; newer
		// versions set this on their own.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface gets its own player, because the previous one is released in
		// surfaceDestroyed.
		player = new MediaPlayer();  
        player.setOnCompletionListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC); 
        player.setDisplay(surfaceHolder); 
        try {
			// An index other than 0 or 1 sets no data source, so prepare throws, the exception is
			// only printed and nothing plays.
			if (playIndex == 0) {
				player.setDataSource(this, Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.music_gc));
			} else if (playIndex == 1) {
				player.setDataSource(this, Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.music_xt));
			}
			// prepare is synchronous and blocks the UI thread until the local resource is ready to
			// start.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// surfaceCreated builds a new player when the surface comes back, so this one is released.
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// player is null when the surface was never created or is already destroyed.
		if (player != null) {
			if(player.isPlaying())
				player.stop();
			player.release();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.thisFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called when playback reaches the end, so the screen closes by itself after the clip.
		thisFinish();
	}
}
