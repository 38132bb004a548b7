/*
 * Shows a video in a player that can collapse and expand, built from an inflated layout holding a
 * VideoView and a controller overlay, and drives playback from play, stop and the controller
 * buttons. The view animates its own layout height between 0 and a 16:9 height derived from the
 * screen's short side, and is collapsed when created. play() builds the quality choices and hands
 * a URL to replay(). onPrepared then starts the video, keeps its MediaPlayer for pause and resume,
 * and a second later starts a background thread that moves the slider until mIsPlaying turns
 * false. One Handler schedules both the controller auto-hide and that thread's start. Fullscreen
 * changes, expansion, collapse and playback events are reported to the optional
 * IVideoActionListener.
 */
package dn.library.news.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import dn.library.news.R;
import dn.library.news.model.IVideo;
import dn.library.news.view.PlayerView;
import dn.library.utility.DNUtility;
import dn.library.utility.anim.AnimationCallBack;
import dn.library.utility.model.Size;

import java.util.concurrent.TimeUnit;

/**
 * The host context is cast to Activity or AppCompatActivity in several methods, so the player must
 * be created with such a context.
 */
public final class DNPlayer extends RelativeLayout {

	private IVideoActionListener mListener;
	private View mController, mMainView, mProgressView;
	private ImageView mInfoButton, mSettingButton, mCloseButton;
	private TextView mTitleView, mRuntimeView, mDurationView;
	private SeekBar mSlider;
	private CheckBox mFullScreenButton, mPlayButton;
	private LayoutInflater mInflater;
	/**
	 * MediaPlayer handed to the last onPrepared, used by the play button to pause and resume; it
	 * is null before the first prepare and again after stop().
	 */
	private MediaPlayer mCurrentPlayer;
	private VideoView mVideoView;
	private Handler mHandler;
	private SettingType mSettingType;
	private IVideo mVideo;
	/**
	 * mIsShowed turns true only when the expand animation ends and false when the collapse ends;
	 * mIsAcceptedShowInfo decides whether leaving fullscreen or closing may show the info button
	 * again.
	 */
	private boolean mIsShowed, mIsAcceptedShowInfo;
	private LinearLayout mQualityContainer;
	private RadioGroup mQualityGroup;
	/**
	 * Position in ms saved on pause or on a user drag of the slider; the play button seeks back to
	 * it when resuming.
	 */
	private int mCurrentPosition;
	private PlayerView mPlayerView;
	/**
	 * Loop condition of the slider polling thread; stop() and play() clear it to end the loop at
	 * its next check.
	 */
	private boolean mIsPlaying;
	/**
	 * Kept so stop() can remove the delayed start of the polling thread if it has not run yet.
	 */
	private Runnable mStartSliderRunnable;
	/**
	 * Both delays are in milliseconds.
	 */
	private static final int DELAY_TIME_TO_HIDE_CONTROLLER = 7000;
	private static final int DELAY_TIME_TO_UPDATE_SLIDER = 500;

	public static enum ActionButton {
		CLOSE_BUTTON, INFORMATION_BUTTON
	}

	/**
	 * Hiding the information button also clears mIsAcceptedShowInfo, so fullScreenOff, closeClick
	 * and the fullscreen toggle leave it hidden.
	 */
	public void setDisplayButton(ActionButton button, boolean isVisible) {
		switch (button) {
		case CLOSE_BUTTON:
			mCloseButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			break;
		case INFORMATION_BUTTON:
			mIsAcceptedShowInfo = isVisible;
			mInfoButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		default:
			break;
		}
	}

	public void setPlayerView(PlayerView playerView) {
		this.mPlayerView = playerView;
	}

	public DNPlayer(Context context) {
		super(context);
		this.initialize();
	}

	public DNPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	public DNPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initialize();
	}

	/**
	 * Splits milliseconds into minutes and leftover seconds, for example 125000 gives 2 minutes,
	 * 5000 ms left, 5 seconds, so "02:05". Minutes are not wrapped into hours, so 3900000 gives
	 * "65:00".
	 */
	private String getTime(int time) {
		int minute = (int) TimeUnit.MILLISECONDS.toMinutes(time);
		time -= TimeUnit.MINUTES.toMillis(minute);
		int second = (int) TimeUnit.MILLISECONDS.toSeconds(time);
		return this.twoDigits(minute) + ":" + this.twoDigits(second);
	}

	/**
	 * Pads single digits only: 7 gives "07", 12 gives "12".
	 */
	private String twoDigits(int time) {
		return time < 10 ? "0" + time : time + "";
	}

	public void setVideoActionListener(IVideoActionListener listener) {
		this.mListener = listener;
	}

	public View getMainView() {
		return this.mMainView;
	}
	
	/**
	 * Takes the shorter display side so the result is the same in portrait and landscape, then
	 * applies 9/16; a 1080 by 1920 display gives 1080 * 9 / 16 = 607.5.
	 */
	private float getPlayerHeight(){
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int shortDimension = Math.min(metrics.heightPixels, metrics.widthPixels);
		float playerHeight = shortDimension;
		playerHeight *= 9;
		playerHeight /= 16;
		return playerHeight;
	}

	
	/**
	 * Builds the view tree, wires the listeners and leaves the player collapsed, with the setting
	 * button hidden and the quality group detached from its container.
	 */
	private void initialize() {
		this.mIsAcceptedShowInfo = true;
		this.setBackgroundColor(Color.BLACK);
		// Height starts at 0, so nothing shows until showPlayer animates it open.
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		this.mSettingType = SettingType.NONE;
		this.mHandler = new Handler();
		this.mInflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mIsShowed = false;
		View videoView = this.mInflater.inflate(R.layout.video_player, null);
		this.mMainView = videoView;
		this.mQualityContainer = (LinearLayout) videoView
				.findViewById(R.id.linearLayout);
		this.mQualityGroup = (RadioGroup) videoView
				.findViewById(R.id.playerQualityGroup);
		this.mController = videoView.findViewById(R.id.playerController);
		this.mProgressView = videoView.findViewById(R.id.playerProgress);
		this.mInfoButton = (ImageView) videoView.findViewById(R.id.playerInfo);
		this.mSettingButton = (ImageView) videoView
				.findViewById(R.id.playerSetting);
		this.mCloseButton = (ImageView) videoView
				.findViewById(R.id.playerClose);
		this.mTitleView = (TextView) videoView.findViewById(R.id.playerTitle);
		this.mRuntimeView = (TextView) videoView
				.findViewById(R.id.playerRuntime);
		this.mDurationView = (TextView) videoView
				.findViewById(R.id.playerDuration);
		this.mSlider = (SeekBar) videoView.findViewById(R.id.playerSlider);
		this.mFullScreenButton = (CheckBox) videoView
				.findViewById(R.id.playerFullScreen);
		this.mPlayButton = (CheckBox) videoView
				.findViewById(R.id.playerPlay);
		this.mVideoView = (VideoView) videoView
				.findViewById(R.id.playerVideoView);
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		this.addView(videoView);
		this.setUpListener();
		// VideoView.setOnInfoListener exists only from API 17, so the buffering indicator is wired
		// only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.setUpForNewApi();
		}
		// A 100 ms animation from 0 to 0 whose end also hides the VideoView; play() treats a
		// hidden VideoView as the sign to call showPlayer.
		this.startAnimation(this.getAnimation(0, 0, 100,
				new AnimationCallBack() {

					@Override
					public void onStarted() {
						getLayoutParams().height = 0;
					}

					@Override
					public void onFinished() {
						getLayoutParams().height = 0;
						mVideoView.setVisibility(View.GONE);
					}
				}));
		this.setSettingType(this.mSettingType);
		// The group is attached only while the quality menu is open; showQualityOption puts it
		// back at index 0.
		this.mQualityContainer.removeView(this.mQualityGroup);
	}

	/**
	 * QUALITY and CUSTOM show the setting button, but only QUALITY gets a menu, built in play()
	 * and toggled by the setting button.
	 */
	public void setSettingType(SettingType type) {
		this.mSettingType = type;
		switch (this.mSettingType) {
		case QUALITY:
		case CUSTOM:
			this.mSettingButton.setVisibility(VISIBLE);
			break;
		default:
			this.mSettingButton.setVisibility(GONE);
			break;
		}
	}

	public boolean isFullScreen() {
		return this.mFullScreenButton.isChecked();
	}

	/**
	 * Also runs on playback completion. It resets position, slider and play button so the next
	 * press of the play button finds position 0 and restarts through play(). Clearing mIsPlaying
	 * ends a running polling loop.
	 */
	public void stop() {
		this.mIsPlaying = false;
		this.mCurrentPlayer = null;
		this.mCurrentPosition = 0;
		this.mSlider.setProgress(0);
		this.mVideoView.setVisibility(GONE);
		this.mVideoView.setVisibility(VISIBLE);
		this.mPlayButton.setChecked(false);
		this.mVideoView.stopPlayback();
		// Cancels the pending auto-hide so the controller stays visible after stopping, and the
		// pending start of the polling thread so it cannot set mIsPlaying again.
		this.mHandler.removeCallbacks(this.mDelayToHideControllerRunnable);
		this.mHandler.removeCallbacks(this.mStartSliderRunnable);
		this.mController.setVisibility(View.VISIBLE);
		this.requestLayout();
		if (this.mListener != null) {
			this.mListener.onVideoStopped();
		}
	}


	public void setInfoCLickListener(OnClickListener listener) {
		this.mInfoButton.setOnClickListener(listener);
	}

	/**
	 * Expands from 0 to getPlayerHeight over 400 ms. The VideoView becomes visible and mIsShowed
	 * true only in onFinished, after the listener hears onPlayerExpaneded.
	 */
	public void showPlayer() {
		if (!this.mIsShowed) {
			Animation animation = this.getAnimation(0, this.getPlayerHeight(),
					400, new AnimationCallBack() {

						@Override
						public void onStarted() {
							getLayoutParams().height = 0;
							if(getParent() != null)
								getParent().requestLayout();
							requestLayout();
						}

						@Override
						public void onFinished() {
							getLayoutParams().height = (int) getPlayerHeight();
							if (mListener != null) {
								mListener.onPlayerExpaneded();
							}

							mIsShowed = true;
							mVideoView.setVisibility(View.VISIBLE);
							if(getParent() != null)
								getParent().requestLayout();
							requestLayout();
						}
					});
			this.startAnimation(animation);
		}
	}

	/**
	 * The height is read before any orientation change. In fullscreen the layout height is first
	 * set to that normal height, so the 400 ms collapse starts from it rather than from the screen
	 * height. On tablets the orientation is left as is.
	 */
	public void hidePlayer() {
		final double height = this.getPlayerHeight();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				startAnimation(getAnimation(height, 0, 400,
						new AnimationCallBack() {

							@Override
							public void onStarted() {
								requestLayout();
							}

							@Override
							public void onFinished() {

								if (mListener != null) {
									mListener.onPlayerCollapsed();
								}

								mIsShowed = false;
								// Hiding the VideoView here is what makes a later play() expand
								// the player again.
								mVideoView.setVisibility(View.GONE);
								requestLayout();
							}
						}));
			}
		};
		if (this.isFullScreen()) {
			if(!DNUtility.isTablet())
				((Activity) this.getContext())
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.getLayoutParams().height = (int) height;
			run.run();
		} else {
			run.run();
		}
	}

	/**
	 * Restores the status bar and action bar. Height and orientation are reset only when
	 * fullscreen is on. setChecked does not fire the button's OnClickListener, so
	 * onFullScreenCollapsed is not sent from here.
	 */
	public void fullScreenOff() {
		if (this.mIsAcceptedShowInfo) {
			this.mInfoButton.setVisibility(View.VISIBLE);
		}
		AppCompatActivity activity = (AppCompatActivity) this.getContext();
		// Before API 16 the window flag is cleared; from API 16 a system UI visibility of 0 shows
		// the status bar again.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = activity.getWindow().getDecorView();
			// Show Status Bar.
			int uiOptions = 0;
			decorView.setSystemUiVisibility(uiOptions);
		}

		if (activity.getSupportActionBar() != null)
			activity.getSupportActionBar().show();
		double height = this.getPlayerHeight();
		if (this.isFullScreen()) {
			((Activity) this.getContext())
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.getLayoutParams().height = (int) height;
			this.mFullScreenButton.setChecked(false);
		}
	}

	public void setCloseListener(OnClickListener listener) {
		this.mCloseButton.setOnClickListener(listener);
	}

	public boolean isShowed() {
		return this.mIsShowed;
	}

	/**
	 * The prepared listener is set before the URI so onPrepared runs for this source. A failing
	 * setVideoURI is tried once more, and a second failure is only printed.
	 */
	private void replay(String url) {
		this.mVideoView.setOnPreparedListener(this.mPreparedListener);
		try {
			this.mVideoView.setVideoURI(Uri.parse(url));
		} catch (Exception e) {
			try {
				this.mVideoView.setVideoURI(Uri.parse(url));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		this.mVideoView.requestFocus();
	}

	/**
	 * A null video is ignored. The progress spinner stays visible until onPrepared hides it.
	 * Playback state is reset before the new source is set.
	 */
	public void play(IVideo video) {
		if (video == null) {
			return;
		}
		this.sync(true);
		this.mTitleView.setText("");
		this.mIsPlaying = false;
		this.mCurrentPosition = 0;
		this.mSlider.setProgress(0);
		this.mVideo = video;
		this.mQualityGroup.removeAllViews();
		// Width starts at 0 because the loop below adds each button's width to it.
		this.mQualityGroup.getLayoutParams().width = 0;
		String url = this.mVideo.getMediaUrl();
		if (this.mSettingType == SettingType.QUALITY) {
			if (this.mVideo.getQualities() != null
					&& this.mVideo.getQualities().size() > 0) {
				this.mQualityGroup.setVisibility(View.VISIBLE);
				for (final IQuality quality : this.mVideo.getQualities()) {
					final RadioButton rad = (RadioButton) this.mInflater
							.inflate(R.layout.video_quality, null);
					rad.setText(quality.getName());
					rad.setTag(quality.getMediaUrl());
					// Ids follow insertion order (0, 1, 2 ...), which is why check() below can use
					// the child count minus one.
					rad.setId(this.mQualityGroup.getChildCount());
					rad.setLayoutParams(new android.view.ViewGroup.LayoutParams(
							DNUtility.dpToPixel(50),
							ViewGroup.LayoutParams.MATCH_PARENT));
					this.mQualityGroup.addView(rad);
					// The group is as wide as the sum of its buttons. For example, three buttons
					// give three times DNUtility.dpToPixel(50).
					this.mQualityGroup.getLayoutParams().width += rad
							.getLayoutParams().width;
					// The last quality named "240p" or "360p" sets the start URL and the checked
					// button. With "144p", "360p" and "720p", the 360p URL plays and button id 1
					// is checked. With neither name, the video's own media URL plays.
					if (quality.getName().equals("240p")
							|| quality.getName().equals("360p")) {
						url = quality.getMediaUrl();
						this.mQualityGroup.check(this.mQualityGroup
								.getChildCount() - 1);
					}
					// The listener is attached after check(), so the default choice does not
					// trigger a replay.
					rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A new choice shows the spinner, closes the menu and loads the chosen
							// URL. onPrepared starts it without seeking, so it plays from the
							// beginning.
							if (isChecked) {
								sync(true);
								hideQualityOption(true);
								replay(rad.getTag().toString());
							}
						}
					});
				}
				// Built while detached: the menu stays closed until the setting button opens it.
				this.hideQualityOption(false);
			} else {
				this.mQualityGroup.setVisibility(View.GONE);
			}
		}
		this.replay(url);
		if (this.mVideoView.getVisibility() == View.GONE) {
			this.showPlayer();
		}
	}

	/**
	 * Adds the group back at the front of the container; the setting button calls this only when
	 * the group is not VISIBLE.
	 */
	private void showQualityOption() {
		this.mQualityContainer.addView(this.mQualityGroup, 0);
		this.mQualityGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * The group is set GONE before removal so the setting button's visibility check sees the menu
	 * as closed. Any exception is printed, not thrown.
	 */
	private void hideQualityOption(boolean animated) {
		try {
			this.mQualityGroup.setVisibility(View.GONE);
			this.mQualityContainer.removeView(this.mQualityGroup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the progress spinner when open is true and hides it otherwise.
	 */
	private void sync(boolean open) {
		this.mProgressView.setVisibility(open ? View.VISIBLE : View.GONE);
	}

	/**
	 * While buffering, the play button is disabled, the close button hidden and the spinner shown;
	 * buffering end reverses all three. Any other info only re-enables the play and close buttons.
	 * Returning false leaves the event unmarked as handled.
	 */
	@SuppressLint("NewApi")
	private void setUpForNewApi() {
		this.mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					mPlayButton.setEnabled(false);
					mCloseButton.setVisibility(View.GONE);
					sync(true);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					mPlayButton.setEnabled(true);
					mCloseButton.setVisibility(View.VISIBLE);
					sync(false);
					break;
				default:
					mPlayButton.setEnabled(true);
					mCloseButton.setVisibility(View.VISIBLE);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Exits fullscreen state, stops playback and collapses the player. The fullscreen box is
	 * unchecked before hidePlayer runs, so hidePlayer skips its fullscreen branch; portrait is
	 * already requested here.
	 */
	public void closeClick() {
		if (this.mPlayerView != null) {
			this.mPlayerView.hideInfoView();
		}
		AppCompatActivity activity = (AppCompatActivity) this.getContext();
		if (activity.getSupportActionBar() != null)
			activity.getSupportActionBar().show();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.stop();
		this.mFullScreenButton.setChecked(false);
		if (this.mIsAcceptedShowInfo) {
			this.mInfoButton.setVisibility(View.VISIBLE);
		}
		this.hidePlayer();
		if (this.mListener != null) {
			this.mListener.onPlayerClosed();
		}
	}

	private void setUpListener() {
		this.mCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeClick();
			}
		});
		this.mInfoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onInformationClicked(isFullScreen());
				}
			}
		});
		// At the end of the video stop() resets the slider and the play button.
		this.mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
					}
				});
		this.mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Releasing the slider starts the 7 second auto-hide again; touching it cancels any
			// pending hide.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mHandler.postDelayed(mDelayToHideControllerRunnable,
						DELAY_TIME_TO_HIDE_CONTROLLER);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeCallbacks(mDelayToHideControllerRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek. The polling thread started in onPrepared sets the progress
				// itself, and without this check every tick would seek the video. A drag while paused
				// also becomes the position that play resumes from.
				if (fromUser) {
					mVideoView.seekTo(progress);
					mCurrentPosition = progress;
				}
			}
		});
		// The check box has already toggled when onClick runs, so isFullScreen tells which way to
		// switch. Checked: hide the status bar and action bar, request landscape and take the
		// screen height. Unchecked: the reverse, back to the player height.
		this.mFullScreenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						AppCompatActivity activity = (AppCompatActivity) getContext();
						if (mIsAcceptedShowInfo) {
							mInfoButton
									.setVisibility(isFullScreen() ? View.GONE
											: View.VISIBLE);
						}
						if (isFullScreen()) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								activity.getWindow().setFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
							} else {
								View decorView = activity.getWindow()
										.getDecorView();
								// Hide Status Bar.
								int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
								decorView.setSystemUiVisibility(uiOptions);
							}

							if (activity.getSupportActionBar() != null)
								activity.getSupportActionBar().hide();
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							getLayoutParams().height = (int) Size
									.getScreenSize(activity).height;
							if (mListener != null) {
								mListener.onFullScreenExpanded();
							}
						} else {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								activity.getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
							} else {
								View decorView = activity.getWindow()
										.getDecorView();
								// Show Status Bar.
								int uiOptions = 0;
								decorView.setSystemUiVisibility(uiOptions);
							}

							if (activity.getSupportActionBar() != null)
								activity.getSupportActionBar().show();
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							getLayoutParams().height = (int) getPlayerHeight();
							if (mListener != null) {
								mListener.onFullScreenCollapsed();
							}
						}
					}
				});
			}
		});
		this.mSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSettingClicked(isFullScreen());
				}
				// Only QUALITY has a menu: the click opens or closes the quality group.
				switch (mSettingType) {
				case QUALITY:
					if (mQualityGroup.getVisibility() == View.VISIBLE) {
						hideQualityOption(true);
					} else {
						showQualityOption();
					}
					break;
				default:
					break;
				}
			}
		});

		// Each press restarts the 7 second auto-hide. Checked means play. A position strictly
		// between 0 and the duration resumes the saved MediaPlayer at mCurrentPosition; otherwise
		// the video is loaded again with play(mVideo). Unchecked saves the position and pauses.
		// Before the first onPrepared, mCurrentPlayer is null and the exception is caught and
		// printed.
		this.mPlayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(mDelayToHideControllerRunnable);
				mHandler.postDelayed(mDelayToHideControllerRunnable,
						DELAY_TIME_TO_HIDE_CONTROLLER);
				if (mPlayButton.isChecked()) {
					if (mVideoView.getCurrentPosition() > 0
							&& mVideoView.getCurrentPosition() < mVideoView
									.getDuration()) {
						try {
							mVideoView.requestFocus();
							mCurrentPlayer.seekTo(mCurrentPosition);
							mCurrentPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						play(mVideo);
					}
				} else {
					try {
						mCurrentPosition = mCurrentPlayer.getCurrentPosition();
						mCurrentPlayer.pause();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Tapping the player toggles the controller. Showing it schedules the auto-hide; hiding it
		// also closes the quality menu.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(mDelayToHideControllerRunnable);
				if (mController.getVisibility() == View.GONE) {
					mController.setVisibility(View.VISIBLE);
					mHandler.postDelayed(mDelayToHideControllerRunnable,
							DELAY_TIME_TO_HIDE_CONTROLLER);
				} else {
					hideQualityOption(false);
					mController.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Posted 7 seconds after onPrepared, a play button press, a slider release or a tap that shows
	 * the controller; it closes the quality menu and hides the controller.
	 */
	private final Runnable mDelayToHideControllerRunnable = new Runnable() {

		@Override
		public void run() {
			hideQualityOption(false);
			mController.setVisibility(View.GONE);
		}
	};

	/**
	 * Height changes and animation callbacks are applied only while the view has layout params.
	 */
	private boolean isAnimationAccepted() {
		return this.getLayoutParams() != null;
	}

	/**
	 * Builds an animation that moves the layout height linearly from the first value to the
	 * second. It keeps its final state during the animation, and one second after the end that
	 * setting is turned off. If construction throws, the error is printed and null is returned.
	 */
	private Animation getAnimation(final double from, final double to,
			long duration, final AnimationCallBack listener) {
		Animation animation = null;
		try {
			animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					if (isAnimationAccepted()) {
						// Example: from 0 to 607.5 at interpolatedTime 0.5 gives 303.75, stored as
						// height 303.
						double newSize = from + (to - from) * interpolatedTime;
						DNPlayer.this.getLayoutParams().height = (int) newSize;
						DNPlayer.this.requestLayout();
					}
				}
			};
			animation.setFillAfter(true);
			animation.setDuration(duration);
			final Animation fillAnimation = animation;
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (isAnimationAccepted() && listener != null) {
						listener.onStarted();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (isAnimationAccepted() && listener != null) {
						listener.onFinished();
					}
					DNPlayer.this.postDelayed(new Runnable() {
						@Override
						public void run() {
							fillAnimation.setFillAfter(false);
						}
					}, 1000);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return animation;
	}

	/**
	 * Runs each time replay() finishes preparing a source. The title is set from the video or
	 * cleared, the player is kept for resume, and the duration label and slider maximum are set in
	 * ms, so slider progress equals the playback position.
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(final MediaPlayer mp) {
			if(mVideo.getTitle() != null)
				mTitleView.setText(mVideo.getTitle());
			else
				mTitleView.setText("");
			mCurrentPlayer = mp;
			mDurationView.setText(getTime(mp.getDuration()));
			mSlider.setMax(mp.getDuration());
			mVideoView.start();
			mHandler.removeCallbacks(mDelayToHideControllerRunnable);
			mHandler.postDelayed(mDelayToHideControllerRunnable,
					DELAY_TIME_TO_HIDE_CONTROLLER);
			// One second after start, a background thread polls the position every
			// DELAY_TIME_TO_UPDATE_SLIDER ms until mIsPlaying turns false. The runtime label is
			// updated on the UI thread. stop() cancels this start while it is pending.
			mHandler.postDelayed(mStartSliderRunnable = new Runnable() {
				
				@Override
				public void run() {
					new Thread(){
						public void run() {
							try {
								// The thread sets the flag itself when it begins, so a stop() made
								// after the thread begins ends the loop at the next check.
								mIsPlaying = true;
								while (mIsPlaying) {
									final int current = mVideoView.getCurrentPosition();
									mSlider.setProgress(current);
									((Activity) getContext())
											.runOnUiThread(new Runnable() {
	
												@Override
												public void run() {
													mRuntimeView
															.setText(getTime(current));
												}
											});
									// 500 ms per tick gives two slider and label updates per
									// second.
									this.sleep(DELAY_TIME_TO_UPDATE_SLIDER);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}, 1000);
			
			// Checking the play box here keeps it matched with the video that just started;
			// setChecked does not fire its OnClickListener.
			mPlayButton.setChecked(true);
			sync(false);
			if (mListener != null) {
				mListener.onVideoPlayed();
			}
		}
	};
}
