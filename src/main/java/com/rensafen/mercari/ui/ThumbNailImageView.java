/*
 * Shows a square thumbnail sized by the exhibit_photo_size dimension. It first decodes a local
 * path, and if that fails it fetches a second URL through the application's ImageFetcher. bind
 * resets the view and calls loadImage. If the path is blank or does not decode, scheduleLoad wraps
 * the fallback URL in a ThumbNailLoader, posted at once when attached or else from
 * onAttachedToWindow. The loader registers its ImageCallback as the view's active one, and only
 * that callback reports isActive. Before each draw, a recycled bitmap is detected and reloaded
 * instead of drawn.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.lang.ImageFetcher;
import com.rensafen.mercari.lang.ImageFetcher.ImageCallback;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.Strings;

import java.lang.ref.WeakReference;

import uk.mercariapp.mercari.R;

public class ThumbNailImageView extends ImageView {
	private String imageUrl;
	private String fallbackUrl;
	/**
	 * The one queued loader. It is removed before a new one is queued, so a view never has two
	 * pending.
	 */
	private Runnable pendingLoad;
	/**
	 * Set on the first attach and never cleared here, so every later attach returns early without
	 * posting.
	 */
	private boolean attached;
	private int thumbSize;
	private int sampleSize;
	private OnThumbNailCreatedListener thumbNailListener;
	private ImageCallback activeCallback;
	
	public ThumbNailImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Resources res = context.getResources();
		thumbSize = res.getDimensionPixelSize(R.dimen.exhibit_photo_size);
	}

	public ThumbNailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		thumbSize = res.getDimensionPixelSize(R.dimen.exhibit_photo_size);
	}

	public ThumbNailImageView(Context context) {
		super(context);
		Resources res = context.getResources();
		thumbSize = res.getDimensionPixelSize(R.dimen.exhibit_photo_size);
	}

	public void bind(String url, String fallbackUrl, int sampleSize, OnThumbNailCreatedListener listener) {
		this.imageUrl = url;
		this.fallbackUrl = fallbackUrl;
		this.sampleSize = sampleSize;
		// A null listener keeps the previous one rather than clearing it.
		if (listener != null) {
			this.thumbNailListener = listener;
		}
		setImageDrawable(null);
		// From here on, callbacks of earlier fetches report isActive false.
		activeCallback = null;
		if (pendingLoad != null) {
			removeCallbacks(pendingLoad);
			pendingLoad = null;
		}
		loadImage();
	}

	private void loadImage() {
		if (!Strings.isBlank(imageUrl)) {
			// Decoding runs on the calling thread, bounded by thumbSize on both sides and using
			// the given sample size.
			Bitmap bitmap = BitmapUtils.decodeFileRotated(getContext(), imageUrl, thumbSize, thumbSize, sampleSize);
			if (bitmap != null) {
				setImageBitmap(bitmap);
				return;
			}
		}
		scheduleLoad(fallbackUrl);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (attached) {
			return;
		}
		attached = true;
		if (pendingLoad != null) {
			post(pendingLoad);
		}
	}

	protected void scheduleLoad(String url) {
		if (pendingLoad != null) {
			removeCallbacks(pendingLoad);
			pendingLoad = null;
		}
		pendingLoad = new ThumbNailLoader(url, this);
		// until attached, the load is posted from onAttachedToWindow
		if (attached) {
			post(pendingLoad);
		}
	}

	private static class ThumbNailLoader implements Runnable {
		String url;
		/**
		 * Weak, so a queued or in-flight loader does not keep a discarded view alive. Each use
		 * re-reads it and stops on null.
		 */
		WeakReference<ThumbNailImageView> viewRef;

		public ThumbNailLoader(String url, ThumbNailImageView view) {
			this.url = url;
			this.viewRef = new WeakReference<ThumbNailImageView>(view);
		}

		@Override
		public void run() {
			final ThumbNailImageView view = viewRef.get();
			if (view == null) {
				return;
			}
			// Cleared first, so a later scheduleLoad does not try to remove a loader that already
			// ran.
			view.pendingLoad = null;
			
			ImageFetcher imageFetcher = ThisApplication.getImageFetcher();
			ImageCallback callback = new ImageCallback() {
				@Override
				public void onLoaded(String url) {
					ThumbNailImageView loadedView = viewRef.get();
					if (loadedView != null) {
						loadedView.applyLoadedImage(url);
					}
				}

				@Override
				public boolean isActive() {
					ThumbNailImageView currentView = viewRef.get();
					if (currentView == null) {
						return false;
					} else if (this == currentView.getActiveCallback()) {
						return true;
					} else {
						return false;
					}
				}
			};
			// Must be set before fetch, in case the fetcher checks isActive right away.
			view.setActiveCallback(callback);
			imageFetcher.fetch(view.getContext(), url, callback);
		}
	}

	protected void applyLoadedImage(String url) {
		if (Strings.isBlank(url)) {
			setImageResource(R.drawable.ic_img_not_found);
	
		} else {
			// The listener is told about any non-blank URL, even when decoding returned null and
			// the image stayed empty.
			Bitmap bitmap = BitmapUtils.decodeFileRotated(getContext(), url, thumbSize, thumbSize, sampleSize);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}

			if (thumbNailListener != null) {
				thumbNailListener.onThumbNailCreated(url);
			}
		}
	}

	public interface OnThumbNailCreatedListener {
		public void onThumbNailCreated(String url);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!validateDrawable()) {
			return;
		}
		super.onDraw(canvas);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			validateDrawable();
		}
	}

	private boolean validateDrawable() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				// A null or recycled bitmap cannot be drawn. The drawable is dropped and returning
				// false makes onDraw skip this frame. The reload depends on fallbackUrl, not
				// imageUrl.
				if (bitmap == null || bitmap.isRecycled()) {
					setImageDrawable(null);

					// the bitmap was recycled, so load the image again
					if (!Strings.isBlank(fallbackUrl)) {
						loadImage();
					}
					return false;
				}
			}
		}
		return true;
	}

	public ImageCallback getActiveCallback() {
		return activeCallback;
	}

	public void setActiveCallback(ImageCallback activeCallback) {
		this.activeCallback = activeCallback;
	}
}
