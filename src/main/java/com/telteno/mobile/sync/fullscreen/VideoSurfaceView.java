/*
 * Draws video at its own aspect ratio: setVideoSize stores the video's pixel size and fixes the
 * surface buffer to it, and onMeasure then shrinks one side of the size the layout offers so the
 * view matches that ratio.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telteno.mobile.sync.util.Logger;

public class VideoSurfaceView extends SurfaceView {

	private static final String TAG = VideoSurfaceView.class.getSimpleName();

	private int videoWidth;
	private int videoHeight;

	public VideoSurfaceView(Context context) {
		super(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.logInfo(TAG, "onMeasure");
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		// Until a non-zero size is set, the default measurement stands. Example: a 1920x1080 video
		// offered 1080x1920 gives 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607
		// after integer division.
		if (videoWidth > 0 && videoHeight > 0) {
			if (videoWidth * height > videoHeight * width) {
				Logger.logInfo(TAG, "image too tall, correcting");
				height = videoHeight * width / videoWidth;
			} else if (videoWidth * height < videoHeight * width) {
				Logger.logInfo(TAG, "image too wide, correcting");
				width = videoWidth * height / videoHeight;
			} else {
				Logger.logInfo(TAG, "aspect ratio is correct: "
						+ width + "/" + height + "=" + videoWidth + "/"
						+ videoHeight);
			}
		}
		Logger.logInfo(TAG, "setting size: " + width + 'x' + height);
		setMeasuredDimension(width, height);
	}

	public final void setVideoSize(int width, int height) {
		Logger.logDebug(TAG, "onVideoSizeChanged " + width + " " + height);
		// Zero sizes are ignored, keeping the last valid size so onMeasure never divides by zero.
		if (height != 0 && width != 0) {
			this.videoWidth = width;
			this.videoHeight = height;
			SurfaceHolder surfaceHolder = getHolder();
			surfaceHolder.setFixedSize(width, height);
		}
	}

}
