/*
 * Draws a two-segment slide switch, either side by side or stacked, whose active segment follows
 * the finger; the half where the touch ends decides the checked state. onTouchEvent records
 * clamped touch coordinates and invalidates. onDraw calls drawHorizontal or drawVertical, which
 * paint the track, slider and labels and, once the finger is up, call setChecked when the release
 * half differs from the current state. setChecked moves the stored position to the resting edge
 * for the new state and clears the touch flag, so a redraw without new touches keeps the state.
 * The measured size comes from the on-label text, the padding and the two scale attributes.
 */
package com.melvatro.alarm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.melvatro.alarm.R;

import dalrivik.AppLog;
import dalrivik.AppUtil;

public class CustomToggleButton extends ToggleButton {

	/**
	 * Each button keeps the scales it was inflated with.
	 */
	private float heightScale = 1.08f;
	private float widthScale = 1.25f;

	private Paint trackPaint = null;
	private Paint activePaint = null;
	private Paint textOnPaint = null;
	private Paint textOffPaint = null;
	/**
	 * Every rectangle drawn is this one object, and sliderRect and additionalRect alias it, so
	 * each draw must use it before the next setRectF overwrites it.
	 */
	private RectF trackRect = new RectF();
	private Rect textBounds = new Rect();

	private boolean vertical = false;
	/**
	 * True from ACTION_DOWN until an up or cancel event; the draw methods then show a dragged
	 * slider rather than a settled state.
	 */
	private boolean sliding = false;
	private int width = 0;
	private int height = 0;
	private int downX = 0;
	private int downY = 0;
	/**
	 * Holds the last clamped touch or, after setChecked, the resting edge: 0 for checked, and the
	 * full width or height otherwise.
	 */
	private int currentX = 0;
	private int currentY = 0;
	/**
	 * Set by each handled touch and cleared by setChecked, so only a position that came from a
	 * touch can change the checked state while drawing.
	 */
	private boolean touched = false;

	/**
	 * Uses the on-label text plus horizontal padding, scaled; for example, 40 px of text and 10 px
	 * padding per side gives 60 * 1.25 = 75, doubled to 150 when the two segments sit side by
	 * side.
	 */
	private float computeWidth() {
		float dpWidth = textOnPaint.measureText(getTextOn().toString()) + getPaddingLeft()
				+ getPaddingRight();
		if(vertical){
			return dpWidth * widthScale;
		}else{
			return dpWidth * widthScale * 2;
		}
	}

	/**
	 * Uses the font's ascent-to-descent span plus vertical padding, doubled in the vertical layout
	 * because the segments stack.
	 */
	private float computeHeight() {
		float dpHeight = textOnPaint.descent() - textOnPaint.ascent() + getPaddingBottom()
				+ getPaddingTop();
		if(vertical){
			return dpHeight * heightScale * 2;
		}else{
			return dpHeight * heightScale;
		}
	}

	private int measureSize(int defaultSize, float dp) {
		// EXACTLY returns the spec size unchanged. AT_MOST shrinks to the computed size; for
		// example, min(300, 120.5) gives 120. UNSPECIFIED takes the computed size.
		int result = MeasureSpec.getSize(defaultSize);

		int specMode = MeasureSpec.getMode(defaultSize);
		if (textOnPaint != null) {
			if (specMode == MeasureSpec.EXACTLY) {
				// Nothing to do
			} else if (specMode == MeasureSpec.AT_MOST) {
				result = (int) Math.min(result, dp);
			} else {
				result = (int) dp;
			}
		}
		return result;
	}

	private RectF setRectF(RectF rect, float left, float top, float right,
			float bottom, boolean filter) {
		// Pulling each side in by 4 px leaves a margin of track visible around the active segment.
		if (filter) {
			rect.set(left + 4, top + 4, right - 4, bottom - 4);
		} else {
			rect.set(left, top, right, bottom);
		}
		return rect;
	}
	
	private void initPaints(int trackColor, int activeColor, int textOnColor,
			int textOffColor, int textSize){
		// The text size attribute is scaled by display density, so 16 on a density-2 screen
		// becomes 32 px.
		float density = getResources().getDisplayMetrics().density;

		this.trackPaint = new Paint();
		this.trackPaint.setColor(trackColor);
		this.trackPaint.setStyle(Paint.Style.FILL);

		this.activePaint = new Paint();
		this.activePaint.setColor(activeColor);
		this.activePaint.setStyle(Paint.Style.FILL);

		this.textOnPaint = new Paint();
		this.textOnPaint.setColor(textOnColor);
		this.textOnPaint.setTextSize(textSize * density);

		this.textOffPaint = new Paint();
		this.textOffPaint.setColor(textOffColor);
		this.textOffPaint.setTextSize(textSize * density);
	}

	private void drawCenteredText(Canvas canvas, CharSequence text, RectF availableRect, Paint textPaint) {
		// The bounds are relative to an origin on the baseline, so subtracting their exact center
		// aligns the glyphs' visual center with the rect's; bounds from -12 to 0 put the baseline
		// 6 px below the center.
		textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
		float centerX = (availableRect.left + availableRect.right) / 2 - (float)textBounds.exactCenterX(); 
		float centerY = (availableRect.top + availableRect.bottom) /2 - (float)textBounds.exactCenterY();
		canvas.drawText(text.toString(), centerX, centerY, textPaint);
	}

	private void drawVertical(Canvas canvas) {
		// draw background
		canvas.drawRoundRect(setRectF(this.trackRect, 0, 0, width, height, false), 5, 5, this.trackPaint);

		// Checked means the top half is active. While sliding, the slider starts in that state's
		// half and moves toward the other by the drag distance, clamped to 0..height/2; until the
		// finger moves, only the track is drawn.
		if (sliding) {
			if (currentY != downY) {
				RectF sliderRect = null;
				if (isChecked()) {
					int offsetY = (currentY - downY);
					if(offsetY < 0){
						offsetY = 0;
					}else{
						// For example, with height 80, a touch down at 10 and now at 70 gives an
						// offset of 60, clamped to 40, so the slider spans 40..80.
						offsetY = Math.min(offsetY, height/2);
					}
					sliderRect = setRectF(this.trackRect, 0, offsetY, width, offsetY + height/2, true);
				} else if (!isChecked()) {
					int offsetY = (downY - currentY);
					if(offsetY < 0){
						offsetY = 0;
					}else{
						offsetY = Math.min(offsetY, height/2);
					}
					sliderRect = setRectF(this.trackRect, 0, height/2 - offsetY, width, height - offsetY, true);
				}

				canvas.drawRoundRect(sliderRect, 5, 5, this.activePaint);
				// The label follows which half the finger is in, not where the slider is.
				if (currentY <= height/2) {
					drawCenteredText(canvas, getTextOn(), sliderRect, textOnPaint);
				} else {
					drawCenteredText(canvas, getTextOff(), sliderRect, textOnPaint);
				}
			}
		} else {
			boolean currentChecked = false;
			RectF additionalRect = null;
			// The half containing currentY is drawn active; after setChecked that is 0 for checked
			// and height otherwise.
			if (currentY <= height/2) {
				currentChecked = true;

				additionalRect = setRectF(this.trackRect, 0, 0, width, height/2, true);
				canvas.drawRoundRect(additionalRect, 5, 5, this.activePaint);
				drawCenteredText(canvas, getTextOn(), additionalRect, textOnPaint);

				additionalRect = setRectF(this.trackRect, 0, height/2, width, height, true);
				drawCenteredText(canvas, getTextOff(), additionalRect, textOffPaint);
			} else {
				currentChecked = false;

				additionalRect = setRectF(this.trackRect, 0, height/2, width, height, true);
				canvas.drawRoundRect(additionalRect, 5, 5, this.activePaint);
				drawCenteredText(canvas, getTextOff(), additionalRect, textOnPaint);

				additionalRect = setRectF(this.trackRect, 0, 0, width, height/2, true);
				drawCenteredText(canvas, getTextOn(), additionalRect, textOffPaint);
			}

			// After a touch ends, the release half decides the state; setChecked then resets
			// currentY and touched, so the next draw does not repeat the change.
			if (touched && currentChecked != isChecked()) {
				setChecked(currentChecked);
			}
		}
	}

	/**
	 * Mirrors drawVertical along x and width; checked means the left half is active.
	 */
	private void drawHorizontal(Canvas canvas){
		// draw background
		canvas.drawRoundRect(setRectF(this.trackRect, 0, 0, width, height, false), 5, 5, this.trackPaint);

		if (sliding) {
			if (currentX != downX) {
				RectF sliderRect = null;
				if (isChecked()) {
					int offsetX = (currentX - downX);
					if(offsetX < 0){
						offsetX = 0;
					}else{
						offsetX = Math.min(offsetX, width/2);
					}
					sliderRect = setRectF(this.trackRect, offsetX, 0, offsetX + width/2, height, true);
				} else if (!isChecked()) {
					int offsetX = (downX - currentX);
					if(offsetX < 0){
						offsetX = 0;
					}else{
						offsetX = Math.min(offsetX, width/2);
					}
					sliderRect = setRectF(this.trackRect, width/2 - offsetX, 0, width - offsetX, height, true);
				}

				canvas.drawRoundRect(sliderRect, 5, 5, this.activePaint);
				if (currentX <= width/2) {
					drawCenteredText(canvas, getTextOn(), sliderRect, textOnPaint);
				} else {
					drawCenteredText(canvas, getTextOff(), sliderRect, textOnPaint);
				}
			}
		} else {
			boolean currentChecked = false;
			RectF additionalRect = null;
			// For example, with width 200, a release at x 130 falls in the right half, so the
			// switch becomes unchecked.
			if (currentX <= width/2) {
				currentChecked = true;

				additionalRect = setRectF(this.trackRect, 0, 0, width/2, height, true);
				canvas.drawRoundRect(additionalRect, 5, 5, this.activePaint);
				drawCenteredText(canvas, getTextOn(), additionalRect, textOnPaint);

				additionalRect = setRectF(this.trackRect, width/2, 0, width, height, true);
				drawCenteredText(canvas, getTextOff(), additionalRect, textOffPaint);
			} else {
				currentChecked = false;

				additionalRect = setRectF(this.trackRect, width/2, 0, width, height, true);
				canvas.drawRoundRect(additionalRect, 5, 5, this.activePaint);
				drawCenteredText(canvas, getTextOff(), additionalRect, textOnPaint);

				additionalRect = setRectF(this.trackRect, 0, 0, width/2, height, true);
				drawCenteredText(canvas, getTextOn(), additionalRect, textOffPaint);
			}

			if (touched && currentChecked != isChecked()) {
				setChecked(currentChecked);
			}
		}
	}
	
	private void setOritation(boolean vertical){
		this.vertical = vertical;
	}
	
	public CustomToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads the colors, text size, orientation and scales, each with a default, and recycles
		// the array before building the paints.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.customeToggleButton);

		int defaultTrackColor = Color.GRAY;
		int trackColor = array.getColor(R.styleable.customeToggleButton_trackColor, defaultTrackColor);

		int defaultActiveColor = Color.BLUE;
		int activeColor = array.getColor(R.styleable.customeToggleButton_activeColor, defaultActiveColor);

		int defaultTextOnColor = Color.WHITE;
		int textOnColor = array.getColor(R.styleable.customeToggleButton_textOnColor, defaultTextOnColor);

		int defaultTextFont = 16;
		int textSize = array.getInt(R.styleable.customeToggleButton_textFontSize, defaultTextFont);

		int defaultTextOffColor = Color.DKGRAY;
		int textOffColor = array.getColor(R.styleable.customeToggleButton_textOffColor, defaultTextOffColor);

		String oritation = array.getString(R.styleable.customeToggleButton_toggleOrientation);
		boolean vertical = false;
		if(oritation != null){
			// Any orientation other than "vertical", or none, gives the horizontal layout.
			vertical = "vertical".equals(oritation);
		}

		this.heightScale = array.getFloat(R.styleable.customeToggleButton_heightScale, 1.08f);
		this.widthScale = array.getFloat(R.styleable.customeToggleButton_widthScale, 1.25f);
		array.recycle();
		
		initPaints(trackColor, activeColor, textOnColor, textOffColor, textSize);
		setOritation(vertical);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(AppUtil.debugMode){
			AppLog.logDebug("alarmapp", "x,y=" + currentX + "," + currentY + ",isSliding=" + sliding + ",width=" + width
				+ ",height=" + height);
		}
		// Nothing is drawn until the paints exist and the view has a nonzero size.
		if (trackPaint != null && activePaint != null && textOnPaint != null && width != 0
				&& height != 0) {
			if(this.vertical){
				drawVertical(canvas);
			}else{
				drawHorizontal(canvas);
			}
		} else {
			AppLog.logWarn("alarmapp", "paint is null or size is 0 when onDraw");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each axis goes through measureSize with its computed content size.
		int measureWidth = measureSize(widthMeasureSpec, computeWidth());
		int measureHeight = measureSize(heightMeasureSpec, computeHeight());
		AppLog.logDebug("alarmapp", "onMeasure result=" + measureWidth + "," + measureHeight);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected void onSizeChanged(int toWidth, int toHeight, int fromWidth, int fromHeight) {
		AppLog.logDebug("alarmapp", "w,h=" + toWidth + "," + toHeight + ";oldw,oldh=" + fromWidth + ","
				+ fromHeight);
		this.width = toWidth;
		this.height = toHeight;

		// The resting position set in setChecked depends on width and height, so reapplying the
		// state after a resize moves an unchecked slider to the new far edge.
		boolean value = isChecked();
		setChecked(value);// reapply the checked state so the slider matches the new size
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when disabled or unsized and never calls the superclass handler, so
		// ToggleButton's own click toggling does not run; the state changes only through the draw
		// methods.
		if (isEnabled() && trackPaint != null && activePaint != null && textOnPaint != null && width != 0
				&& height != 0) {
			int action = event.getAction();
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			// Clamping keeps the half tests and slider offsets in range when the finger leaves the
			// view.
			x = x < 0 ? 0 : x;
			y = y < 0 ? 0 : y;
			x = x > width ? width : x;
			y = y > height ? height : y;
			
			touched = true;
			currentX = x;
			currentY = y;
			if (action == MotionEvent.ACTION_DOWN) {
				sliding = true;
				downX = x;
				downY = y;
				// Keeps a scrolling parent from taking over the drag; the request is released on
				// up or cancel.
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				sliding = false;
				getParent().requestDisallowInterceptTouchEvent(false);
				// A cancelled gesture keeps the state it started with.
				if (action == MotionEvent.ACTION_CANCEL) {
					// setChecked clears touched and moves the position back to the resting edge,
					// so the following draw commits nothing.
					setChecked(isChecked());
				}
			} 
			invalidate();
		}
		return true;

	}

	@Override
	public void setChecked(boolean checked) {
		// Clearing these flags here stops the draw methods from re-deciding the state on the next
		// redraw.
		touched = false;
		sliding = false;
		if(this.vertical){
			currentX = 0;
			currentY = checked ? 0 : height;
		}else{
			currentX = checked ? 0 : width;
			currentY = 0;
		}
		invalidate();
		super.setChecked(checked);
	}
}
