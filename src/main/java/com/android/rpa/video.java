package com.android.rpa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;

/**
 * Plays the video whose URI comes in the "uri" extra, with the "title" extra as the action bar
 * title; both extras are read as strings.
 */
public class video extends Activity {
  ImageView imageView=null;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			setContentView(R.layout.videoview);
		 String title = getIntent().getStringExtra("title");
		  getActionBar().setTitle(title);
		 String uri = getIntent().getStringExtra("uri");
		 
	        VideoView videoView=this.findViewById(R.id.web);
		   imageView=this.findViewById(R.id.image2);
		   // The video starts only on a tap of the image, which also swaps the two views so the
		   // player takes the image's place.
		   imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				videoView.start();
				videoView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
			}
		});
		   // When playback ends the screen closes just as a back press would.
		   videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
			    @Override  
			    public void onCompletion(MediaPlayer mp) {
			    	 video.this.onBackPressed();  
			    }  
			});  
		 videoView.setMediaController(new MediaController(this));
		  videoView.setVideoURI(Uri.parse(uri));
	}

	/**
	 * Needs onCreate to have set imageView first. On IllegalArgumentException this returns null,
	 * and the retriever is released in every case.
	 */
	public Bitmap getNetVideoBitmap(String videoUrl) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {

			retriever.setDataSource(videoUrl, new HashMap());

			bitmap = retriever.getFrameAtTime();

			imageView.setImageBitmap(bitmap);

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		} finally {

			try { retriever.release(); } catch (Exception e) { }

		}

		return bitmap;

	}
}
