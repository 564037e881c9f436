/*
 * Builds its layout in code: a black FrameLayout holding a full-screen VideoView with a hidden
 * Close button above it. The ResourceApi passed as the "campaign" extra supplies the media and
 * receives every event. A delayed runnable on the main-thread handler and the completed flag make
 * the switch from video to end card happen just once, and Back does nothing until then.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenrovik.ads.internal.Views;

/**
 * The ad screen. Plays the campaign's cached video and reports it started; completion is reported
 * once, at the video's end or after the campaign's play time, whichever comes first; then the end
 * card and the "Close" button are shown.
 */
public class PlayerActivity extends Activity {
	private static final String DEFAULT_BUTTON_TEXT = "Learn More";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable playTimeUp = new Runnable() {
		@Override
		public void run() {
			onVideoCompleted();
		}
	};

	private ResourceApi campaign;
	private FrameLayout root;
	private VideoView videoView;
	private Button closeButton;
	private boolean completed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a "campaign" Parcelable that implements ResourceApi;
		// every later step uses it without a null check.
		campaign = (ResourceApi) getIntent().getParcelableExtra("campaign");

		root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		closeButton = new Button(this);
		closeButton.setText("Close");
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Added after the video so it draws on top, in the top corner on the trailing side.
		root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onVideoCompleted();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				campaign.dispatchPlayerError(PlayerActivity.this, "what=" + what + " extra=" + extra, false);
				// Returning true marks the error handled, so VideoView shows no dialog and skips
				// the completion listener; the play-time timer still fires and brings up the end
				// card.
				return true;
			}
		});
		videoView.setVideoPath(campaign.getUIPlayUrl());
		videoView.start();
		campaign.dispatchPlayerStarted(this, WebSettings.getDefaultUserAgent(this));
		// Play time is in seconds: 30 posts playTimeUp 30000 ms later.
		handler.postDelayed(playTimeUp, campaign.getUIPlayTime() * 1000);
	}

	private void onVideoCompleted() {
		// Reached from both the completion listener and the timer; the flag makes the later one a
		// no-op.
		if (completed) {
			return;
		}
		completed = true;
		// Cancels the timer when the video ended first.
		handler.removeCallbacks(playTimeUp);
		videoView.stopPlayback();
		videoView.setVisibility(View.GONE);
		campaign.dispatchPlayerCompleted(this);
		showEndCard();
	}

	private void showEndCard() {
		View endCard;
		if (campaign.isHtmlEndCard()) {
			endCard = campaign.getCacheWebView(this);
			// The campaign's WebView may still be attached elsewhere, and addView below would
			// throw for a child that already has a parent.
			Views.removeFromParent(endCard);
			// The whole HTML card is the click target.
			endCard.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						campaign.dispatchPlayerClicked(PlayerActivity.this);
					}
					// Consuming every touch keeps the page from handling taps or scrolls itself.
					return true;
				}
			});
		} else {
			LinearLayout card = new LinearLayout(this);
			card.setOrientation(LinearLayout.VERTICAL);
			card.setGravity(Gravity.CENTER);
			card.setBackgroundColor(Color.WHITE);
			// 72 dp in pixels, e.g. 144 at density 2.0.
			int iconSize = (int) (72 * getResources().getDisplayMetrics().density);
			ImageView icon = new ImageView(this);
			card.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			campaign.loadImage(icon, campaign.getUIIcon());
			card.addView(text(campaign.getUITitle(), 20));
			card.addView(text(campaign.getUIDescription(), 14));
			Button action = new Button(this);
			String label = campaign.getUIButtonText();
			action.setText(TextUtils.isEmpty(label) ? DEFAULT_BUTTON_TEXT : label);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					campaign.dispatchPlayerClicked(PlayerActivity.this);
				}
			});
			card.addView(action);
			endCard = card;
		}
		// Inserted at the Close button's index so it draws beneath the button, which stays visible
		// and clickable.
		root.addView(endCard, root.indexOfChild(closeButton), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		closeButton.setVisibility(View.VISIBLE);
	}

	private TextView text(String value, int sizeSp) {
		TextView view = new TextView(this);
		view.setText(value);
		// The one-argument setTextSize takes scaled pixels.
		view.setTextSize(sizeSp);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private void close() {
		campaign.dispatchPlayerClosed();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back leaves only once the end card is up, and then counts as Close.
		if (completed) {
			close();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a pending timer from running onVideoCompleted after the activity is destroyed.
		handler.removeCallbacks(playTimeUp);
		super.onDestroy();
	}
}
