/*
 * Shows an illustration in a zoomable image view and draws labelled rectangular callouts over it.
 * setIllustration starts an ImageResizerTask, which reads the cached PNG and shrinks it if it is
 * too large. Its result goes to setIllustration_Inner on the UI thread, which installs the
 * drawable, sets densityScale, marks the view ready and notifies listeners. onDraw maps callout
 * coordinates to view pixels. A single tap is mapped back the other way to find, highlight and
 * report the callout under it. Callouts are supplied separately through setCallouts.
 */
package com.telsania.aic.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telsania.aic.android.R;
import com.telsania.aic.android.models.Callout;
import com.telsania.aic.android.models.Illustration;
import com.telsania.aic.android.utils.FileCache;
import com.ortiz.touch.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class NewIllustrationView extends TouchImageView {
	private static String TAG = "NewIllustrationView";

	private ArrayList<Callout> callouts = null;
	/**
	 * Ratio of the loaded drawable's intrinsic width to the illustration's declared Width,
	 * converting callout units to drawable pixels.
	 */
	private float densityScale;
	/**
	 * densityScale times the image's fit scale; recomputed on every callout draw.
	 */
	private float realScale;
	private Drawable img = null;
	String selectedCalloutText = null;
	Paint paint = new Paint();
	Paint textPaint = new Paint();
	/**
	 * False while a load is in flight, so callouts are not drawn over a missing or stale image.
	 */
	boolean isReady = false;

	private ArrayList<OnIllustrationViewListener> onIllustrationViewListeners = new ArrayList<OnIllustrationViewListener>();

	public NewIllustrationView(Context context) {
		super(context);
		initMe();
	}

	public NewIllustrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMe();
	}

	public NewIllustrationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMe();
	}

	private void initMe() {
		paint.setColor(Color.BLUE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);

		final NewIllustrationView illustrationView = this;		

		super.setMaxZoom(5f);
		// Returning false leaves touch handling to TouchImageView; redrawing during a drag keeps
		// the callouts moving with the image.
		super.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {

				if (ev.getAction() == MotionEvent.ACTION_MOVE
						&& illustrationView.getState() == TouchImageView.State.DRAG) {
						illustrationView.invalidate();
				}

				return false;
			}

		});

		super.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF zoomedRect = illustrationView.getZoomedRect();

				// realScale is only set by drawCallouts, so a tap that arrives before any ready
				// draw computes it here.
				if (realScale <= 0)
					realScale = densityScale
							* illustrationView.getRealImageScaleX();

				float currentZoom = illustrationView.getCurrentZoom();

				float tmpLeft = zoomedRect.left * illustrationView.getImageWidth();
				float tmpTop = zoomedRect.top * illustrationView.getImageHeight();

				tmpLeft += e.getX();
				tmpTop += e.getY();
				// Removes the centering margin when the image is narrower than the view; max keeps
				// it zero otherwise. Example: view 1000, image 800, tap x 500, zoomed left 0 gives
				// 400; with realScale 0.4 and zoom 1, x0 is 1000.
				tmpLeft -= Math.max(0f, (illustrationView.getWidth() - illustrationView.getImageWidth()) / 2.0f);
				tmpTop -= Math.max(0f, (illustrationView.getHeight() - illustrationView.getImageHeight()) / 2.0f);

				// map the tap from view coordinates to illustration coordinates
				float x0 = tmpLeft / realScale / currentZoom;
				float y0 = tmpTop/ realScale / currentZoom;
								
				handleClick(x0, y0);
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

		});
	}

	/**
	 * Does the inverse of the tap mapping, using the same offsets so drawn boxes and hit tests
	 * agree.
	 */
	private void drawCallouts(Canvas canvas) {
		if (!isReady)
			return;

		try {
			realScale = densityScale * this.getRealImageScaleX();
			float currentZoom = this.getCurrentZoom();
			RectF zoomedRect = this.getZoomedRect();

			int viewWidth = getWidth();
			int viewHeight = getHeight();
			float cropTop = zoomedRect.top;
			float cropLeft = zoomedRect.left;
			float imageWidth = this.getImageWidth();
			float imageHeight = this.getImageHeight();

			float tmpLeft = cropLeft * imageWidth;
			float tmpTop = cropTop * imageHeight;

			// an image smaller than the view is drawn centered
			if (imageWidth < viewWidth) {
				float difw = (float) viewWidth - imageWidth;
				tmpLeft -= difw / 2.0f;
			}
			if (imageHeight < viewHeight) {
				float difh = (float) viewHeight - imageHeight;
				tmpTop -= difh / 2.0f;
			}
			
			// Example: densityScale 0.5, fit scale 0.8 and zoom 2 give 0.8, so a callout at X0 100
			// is drawn at 80 minus tmpLeft.
			float scaledRealScale =  realScale * currentZoom;

			if (callouts != null) {
				for (int i = 0; i < callouts.size(); i++) {
					Callout c = callouts.get(i);
					float x0 = c.X0;
					float x1 = c.X1;
					float y0 = c.Y0;
					float y1 = c.Y1;
					float cWidth = x1 - x0;
					float cHeight = y1 - y0;

					// The label is centered horizontally, with its baseline one eighth of the box
					// height above the bottom edge.
					float tx = x0 + (cWidth) / 2;
					float ty = y1 - (cHeight)/ 8;

					// Matching is by text, so every callout sharing the selected text turns red.
					if (selectedCalloutText != null
							&& c.Text.contentEquals(selectedCalloutText)) {
						paint.setColor(Color.RED);
					} else {
						paint.setColor(Color.BLUE);
					}

					float textScale = 0.75f;
					textPaint.setTextSize((cHeight)  * scaledRealScale
							* textScale);
					canvas.drawRect(x0 * scaledRealScale - tmpLeft, y0
							* scaledRealScale - tmpTop, x1 * scaledRealScale
							- tmpLeft, y1 * scaledRealScale - tmpTop, paint);
					canvas.drawText(c.Text, tx * scaledRealScale - tmpLeft, ty
							* scaledRealScale - tmpTop, textPaint);
				}
			} 
			
		} catch (Exception e) {
			// Any failure skips the remaining callouts for this frame only.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		drawCallouts(canvas);

		canvas.restore();
	}

	/**
	 * Selects the highlight by callout text and redraws; null clears the highlight.
	 */
	public void setHightlightCallout(String text) {
		selectedCalloutText = text;

		Log.d(TAG, "setHightlightCallout: " + selectedCalloutText);

		invalidate();
	}

	public String getHightlightCallout() {
		return selectedCalloutText;
	}

	/**
	 * Pairs the cached file with its illustration; the task returns null instead when loading
	 * fails.
	 */
	protected class ImageResizerResult {
		public File file;
		public Illustration illustration;
	}

	/**
	 * Loads the cached PNG named by the illustration ID and scales it down off the UI thread
	 * before it is shown.
	 */
	protected class ImageResizerTask extends
			AsyncTask<Illustration, Integer, ImageResizerResult> {
		FileCache fileCache = null;

		public ImageResizerTask(Context context) {
			fileCache = new FileCache(context);
		}

		@Override
		protected ImageResizerResult doInBackground(Illustration... args) {
			if (args.length == 0)
				return null;

			ImageResizerResult result = new ImageResizerResult();

			Illustration arg = args[0];
			result.illustration = arg;

			if (arg == null)
				return null;

			result.file = fileCache.getFile(arg.ID + ".png");
			Bitmap original = BitmapFactory.decodeFile(result.file
					.getAbsolutePath());

			if (original == null)
				return null;

			// Only oversize images are rewritten, scaled to exactly Width by Height. Example:
			// 2000x1500 against 1000x750 is rewritten at 1000x750; 800x600 is left unchanged.
			boolean sizeChanged = original.getWidth() > arg.Width
					|| original.getHeight() > arg.Height;

			if (sizeChanged) {
				Log.d("NewIllustrationView", "Doing image resize");
				// the cached file is overwritten with the scaled-down image
				try (OutputStream os = new FileOutputStream(result.file)) {
					Bitmap scaled = Bitmap.createScaledBitmap(original,
							arg.Width, arg.Height, false);
					scaled.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.flush();
				} catch (FileNotFoundException e) {
					// If the file cannot be opened for writing, the unscaled file is still
					// returned and used.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// a partly written image is dropped, so it is fetched again
					result.file.delete();
					return null;
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(ImageResizerResult result) {
			// Runs on the UI thread, so the view can be updated directly.
			setIllustration_Inner(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	};

	/**
	 * Clears readiness first so old callouts are hidden until the new image arrives.
	 */
	public void setIllustration(Illustration illustration) {
		isReady = false;

		ImageResizerTask task = new ImageResizerTask(getContext());
		task.execute(illustration);
	}

	/**
	 * A null result or an undecodable file shows a toast and leaves the view not ready.
	 */
	public void setIllustration_Inner(ImageResizerResult result) {
		Log.d(TAG, "setIllustration_Inner");
		if (result == null) {
			Toast.makeText(getContext(), R.string.IllustrationNotAvailable,
					Toast.LENGTH_LONG).show();
		} else {
			img = Drawable.createFromPath(result.file.getAbsolutePath());
			if (img == null) {
				Toast.makeText(getContext(), R.string.IllustrationNotAvailable,
						Toast.LENGTH_LONG).show();
				return;
			}

			this.setImageDrawable(img);

			// Example: intrinsic width 2000 and declared Width 1000 give 2.0.
			densityScale = (float) img.getIntrinsicWidth()
					/ (float) result.illustration.Width;

			// Set before listeners run, so onReady sees a ready view.
			isReady = true;

			for (OnIllustrationViewListener listener : this.onIllustrationViewListeners) {
				listener.onReady();
			}
		}
	}

	public ArrayList<Callout> getCallouts() {
		return callouts;
	}

	/**
	 * Does not redraw; new callouts appear on the next draw.
	 */
	public void setCallouts(ArrayList<Callout> callouts) {
		this.callouts = callouts;
	}

	/**
	 * Takes coordinates in callout units. Edges are excluded, the first match in list order wins,
	 * and a miss leaves the selection unchanged.
	 */
	protected void handleClick(float x0, float y0) {
		if (callouts != null) {

			Callout clickedCallout = null;

			for (int i = 0; i < callouts.size(); i++) {
				Callout c = callouts.get(i);
				float x0c = c.X0;
				float x1 = c.X1;
				float y0c = c.Y0;
				float y1 = c.Y1;

				if (x0c < x0 && x0 < x1 && y0c < y0 && y0 < y1) {
					clickedCallout = c;
					break;
				}
			}

			if (clickedCallout != null) {
				selectedCalloutText = clickedCallout.Text;
				this.invalidate();

				for (OnIllustrationViewListener listener : this.onIllustrationViewListeners) {
					listener.onCalloutClick(clickedCallout);
				}
			}
		}
	}

	/**
	 * Listeners receive both ready and callout-click events; adding one twice notifies it twice.
	 */
	public void setOnCalloutClickListener(OnIllustrationViewListener listener) {
		onIllustrationViewListeners.add(listener);
	}
}
