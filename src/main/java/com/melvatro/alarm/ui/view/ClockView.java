/*
 * Renders an analog clock face with draggable hour and minute hands and reports the chosen time to
 * one listener shared by every instance. Both hands are stored as canvas rotation angles in
 * degrees, clockwise from the 3 o'clock direction, so a minute angle of 270 points to 12.
 * onSizeChanged derives the center, radius and hand extents that onDraw and onTouchEvent depend
 * on. A touch selects a hand through the SelectionState machine, and later move events rotate that
 * hand. setTime and the two getters convert between angles and hour and minute values.
 */
package com.melvatro.alarm.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.melvatro.alarm.R;

import dalrivik.AppLog;
import dalrivik.AppUtil;

public class ClockView extends View {

	/**
	 * Static, so setListener or clearListener called on any instance replaces the single listener
	 * used by all of them.
	 */
	private static TimeListener listener = null;
	private Bitmap clockFace = null;
	private Bitmap hourHand = null;
	private Bitmap minuteHand = null;
	/**
	 * Bitmap height over width, times half the hand's drawn length in radii (0.6 for the hour
	 * hand, 0.95 for the minute hand), so onSizeChanged can size each hand without distorting its
	 * image.
	 */
	private double hourHandRatio = 0.0d;
	private double minuteHandRatio = 0.0d;

	private int centerX = 0;
	private int centerY = 0;
	private int radius = 0;
	private int faceHalfSize = 0;

	private int hourLeft = 0;
	private int hourRight = 0;
	private int hourHeight = 0;
	private int minuteLeft = 0;
	private int minuteRight = 0;
	private int minuteHeight = 0;

	/**
	 * Reused as the destination of every drawBitmap in onDraw; each call consumes it before the
	 * next setRect overwrites it.
	 */
	private Rect handRect = new Rect();
	/**
	 * May hold a negative value after setTime, for example minute 0 gives -90; the getters
	 * normalize these fields in place.
	 */
	private int hourAngle = 0;
	private int minuteAngle = 0;
	private int touchX = 0;
	private int touchY = 0;
	private SelectionState state = SelectionState.INIT;
	/**
	 * True while the minute hand lies in 258..270 (minutes 58 to 60); isNearHourMark covers
	 * 270..282. Comparing old and new values during a drag detects a crossing of 12.
	 */
	private boolean wasNearHourMark = false;
	private boolean isNearHourMark = false;

	private Paint facePaint;
	private Paint handPaint;

	public ClockView(Context context, AttributeSet attrs){
		super(context, attrs);
		Resources resources = this.getResources();
		clockFace = BitmapFactory.decodeResource(resources, R.drawable.clock);
		hourHand = BitmapFactory.decodeResource(resources, R.drawable.hour);
		minuteHand = BitmapFactory.decodeResource(resources, R.drawable.minute);
		hourHandRatio = hourHand.getHeight() * 0.3d / hourHand.getWidth();
		minuteHandRatio = minuteHand.getHeight() * 0.475d / minuteHand.getWidth();

		this.facePaint = new Paint();
		this.facePaint.setColor(getResources().getColor(R.color.clock_panel));
		this.facePaint.setStyle(Paint.Style.FILL);
		this.facePaint.setAntiAlias(true);

		this.handPaint = new Paint();
		this.handPaint.setAntiAlias(true);
		this.handPaint.setColor(Color.BLACK);
	}

	private Rect setRect(Rect rect, int left, int top, int right, int bottom) {
		rect.set(left, top, right, bottom);
		return rect;
	}

	/**
	 * Returns an integer angle clockwise from the positive x axis plus the distance, or null
	 * within 5 px of the center. Each quadrant takes asin against the axis it starts from and adds
	 * that axis' base angle; for example, (centerX+10, centerY-10) has distance 14.1, and
	 * asin(10/14.1) is 45, giving 315.
	 */
	private Pair<Integer, Double> computePolar(int x, int y, int centerX,
			int centerY) {
		Pair<Integer, Double> result = null;
		double dist = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY)
				* (y - centerY));
		if (dist <= 5) {
			// Ignore small distance
		} else if (x >= centerX) {
			if (y >= centerY) {
				int angle = (int) (Math.floor(Math.toDegrees(Math.asin(Math.abs(y - centerY) / dist))));
				result = new Pair<Integer, Double>(angle, dist);
			} else {
				int angle = (int) (Math.floor(Math.toDegrees(Math.asin(Math.abs(x - centerX) / dist))));
				result = new Pair<Integer, Double>(270 + angle, dist);
			}
		} else if (y >= centerY) {
			int angle = (int) (Math.floor(Math.toDegrees(Math.asin(Math.abs(x - centerX) / dist))));
			result = new Pair<Integer, Double>(90 + angle, dist);
		} else {
			int angle = (int) (Math.floor(Math.toDegrees(Math.asin(Math.abs(y - centerY) / dist))));
			result = new Pair<Integer, Double>(180 + angle, dist);
		}
		return result;
	}

	public static synchronized void setListener(TimeListener l) {
		ClockView.listener = l;
	}

	/**
	 * The difference is reduced modulo 360 so a stored -90 matches a touch at 270, then folded
	 * past 180 so 358 and 2 differ by 4. A match needs at most 5 degrees and a touch no more than
	 * 5 px beyond the hand length.
	 */
	private boolean isWithinRange(int angle, double radius, int touchAngle, double touchRadius) {
		boolean match = false;
		int diff = Math.abs(angle - touchAngle);
		if (diff >= 360) {
			diff = diff % 360;
		}
		// angles on both sides of 0 degrees are close to each other
		if (diff > 180) {
			diff = 360 - diff;
		}
		// allow a small tolerance around the hand
		if (diff <= 5 && touchRadius <= radius + 5) {
			match = true;
		}
		return match;
	}

	public static synchronized void clearListener() {
		ClockView.listener = null;
	}

	// Snaps the hour hand onto a full hour mark when it is within 3 degrees of it
	private boolean snapToMark() {
		// Returns true when hourAngle ends on a multiple of 30; 92 becomes 90, 118 becomes 120,
		// and 100 is left alone and returns false.
		boolean middlePoint = true;
		if (hourAngle % 30 != 0) {
			if (Math.abs(hourAngle % 30) <= 3) {
				hourAngle = hourAngle - hourAngle % 30;
			}
			else if (Math.abs(hourAngle % 30) >= 27) {
				hourAngle = hourAngle + (30 - hourAngle % 30);
			} else {
				middlePoint = false;
			}
		}
		return middlePoint;
	}

	private synchronized void notifyListener() {
		if (listener != null) {
			// The getters normalize negative angles in place, so notifying also rewrites hourAngle
			// and minuteAngle to non-negative values.
			listener.onTimeChanged(getCurrentHour(), getCurrentMinute());
		}
	}

	/**
	 * Frees the three bitmaps and drops both paints; onDraw uses all of them, so this belongs
	 * after the view is no longer drawn.
	 */
	public void recycleBitmaps() {
		this.clockFace.recycle();
		this.clockFace = null;
		this.hourHand.recycle();
		this.hourHand = null;
		this.minuteHand.recycle();
		this.minuteHand = null;
		this.facePaint = null;
		this.handPaint = null;
	}

	public void setTime(int hour, int minute) {
		// Minute 15 sits at angle 0 and each minute spans 6 degrees, so minute 0 gives -90,
		// pointing at 12.
		this.minuteAngle = (minute - 15) * 6;
		// Each hour spans 30 degrees and the minutes move the hour hand proportionally; 12:30
		// gives 9*30 + 15 = 285, and 1:00 gives -60, which the loop turns into 300.
		double dayHours = (hour - 3)*30 + (minute/60.0)*30;
		while(dayHours < 0) {
			dayHours += 360.0;
		}
		this.hourAngle = (int) (Math.floor(dayHours));
		invalidate();
		notifyListener();
	}

	public int getCurrentHour() {
		while (hourAngle < 0) {
			hourAngle += 360;
		}
		// Yields 0..11: an angle of 285 gives 9 + 3 = 12, mod 12 is 0, so 12 o'clock reads as 0.
		return (hourAngle / 30 + 3) % 12;
	}

	public int getCurrentMinute() {
		while (minuteAngle < 0) {
			minuteAngle += 360;
		}
		// An angle of 270 gives 45 + 15 = 60, mod 60 is minute 0.
		return (minuteAngle / 6 + 15) % 60;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(getResources().getColor(R.color.background_normal));

		canvas.drawCircle(centerX, centerY, radius, facePaint);

		// The face bitmap fills a square of 92% of the radius on each side of the center, drawn
		// over the filled disc.
		canvas.drawBitmap(clockFace, null, setRect(handRect, centerX
				- faceHalfSize, centerY - faceHalfSize, centerX
				+ faceHalfSize, centerY + faceHalfSize), null);

		canvas.save();
		// Hand bitmaps point right from the center and the canvas rotates about the center, so the
		// angle alone positions them; save and restore keep this rotation off the minute hand.
		canvas.rotate(hourAngle, centerX, centerY);
		canvas.drawBitmap(hourHand, null, setRect(handRect, centerX - hourLeft, centerY
				- hourHeight, centerX + hourRight, centerY + hourHeight), null);
		// Drawn in the rotated frame, so the highlight lies along the selected hand out to the
		// full radius.
		if (state == SelectionState.HOUR_SELECTED) {
			canvas.drawLine(centerX, centerY, centerX + radius, centerY,
					handPaint);
		}
		canvas.restore();

		canvas.save();
		canvas.rotate(minuteAngle, centerX, centerY);
		canvas.drawBitmap(minuteHand, null, setRect(handRect, centerX
				- minuteLeft, centerY - minuteHeight, centerX + minuteRight,
				centerY + minuteHeight), null);
		if (state == SelectionState.MINUTE_SELECTED) {
			canvas.drawLine(centerX, centerY, centerX + radius, centerY,
					handPaint);
		}
		canvas.restore();
	}

	@Override
	protected void
			onSizeChanged(int toWidth, int toHeight, int fromWidth, int fromHeight) {
		if(AppUtil.debugMode){
			AppLog.logDebug("alarmapp", "w,h=" + toWidth + "," + toHeight + ";oldw,oldh=" + fromWidth + ","
					+ fromHeight);
		}
		centerX = toWidth / 2;
		centerY = toHeight / 2;
		// Takes 95% of half the shorter side; a 400 by 600 view gives center (200, 300), radius
		// 190 and face half size 174.
		radius = (centerX <= centerY ? centerX : centerY);
		radius = (int) (radius * 0.95);
		faceHalfSize = (int) (radius * 0.92);

		// Left and right extents sum to 0.6 radius, matching the hour hand's touch length in
		// onTouchEvent and the 0.3 factor in hourHandRatio.
		hourLeft = (int) (0.05454545454545454 * radius);
		hourRight = (int) (0.5454545454545454 * radius);
		hourHeight = (int) (radius * hourHandRatio);

		// These sum to 0.95 radius, matching the minute hand's touch length and the 0.475 factor.
		minuteLeft = (int) (0.08636363636363636 * radius);
		minuteRight = (int) (0.8636363636363636 * radius);
		minuteHeight = (int) (radius * minuteHandRatio);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		touchX = (int) (event.getX());
		touchY = (int) (event.getY());

		Pair<Integer, Double> angle = computePolar(touchX, touchY, centerX,
				centerY);
		// Touches within 5 px of the center are skipped entirely, up events included, so the
		// selection state stays as it was.
		if (angle != null) {
			if(AppUtil.debugMode){
				AppLog.logDebug("alarmapp", "STATUS=" + state + ";ACTION=" + event.getAction() + ";(x,y)=("
					+ touchX + "," + touchY + "); angle=" + angle.first);
			}
			if (state == SelectionState.INIT) {
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_MOVE) {
					// The hour hand is tested first, so where both hands overlap it wins.
					if (isWithinRange(hourAngle, radius * 0.6, angle.first,
							angle.second)) {
						state = SelectionState.HOUR_SELECTED;
					} else if (isWithinRange(minuteAngle, radius * 0.95,
							angle.first, angle.second)) {
						state = SelectionState.MINUTE_SELECTED;
						// Records where the minute hand starts so the first move event can detect
						// a crossing of 12.
						wasNearHourMark = (minuteAngle >= 258)
								&& (minuteAngle <= 270);
						isNearHourMark = (minuteAngle >= 270)
								&& (minuteAngle <= 282);
					}
				}

			} else if (state == SelectionState.HOUR_SELECTED) {
				if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					state = SelectionState.INIT;
					// If the hour hand lands on a mark while the minute hand is within 3 degrees
					// of 12, the minute hand is set exactly to 12.
					boolean middlePoint = snapToMark();
					if (middlePoint && Math.abs(minuteAngle - 270) <= 3) {
						minuteAngle = 270;
					}
				} else {
					// While dragging, the hour hand follows the finger freely and the minute hand
					// stays put.
					hourAngle = angle.first;
				}
				invalidate();
				notifyListener();
			} else if (state == SelectionState.MINUTE_SELECTED) {
				if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					state = SelectionState.INIT;
				} else {
					minuteAngle = angle.first;
					boolean oldWasNearHourMark = wasNearHourMark;
					boolean oldIsNearHourMark = isNearHourMark;
					wasNearHourMark = (minuteAngle >= 258)
							&& (minuteAngle <= 270);
					isNearHourMark = (minuteAngle >= 270)
							&& (minuteAngle <= 282);
					// Moving from 58..60 minutes to just past 12 adds an hour, and the reverse
					// subtracts one. setTime then recomputes both angles, so the minute hand lands
					// on a whole minute (275 becomes minute 0, stored as -90) and the hour hand
					// follows.
					if (oldWasNearHourMark && (!oldIsNearHourMark)
							&& isNearHourMark) {
						AppLog.logDebug("alarmapp", "add one hour");
						setTime(getCurrentHour() + 1, getCurrentMinute());
					} else if (oldIsNearHourMark && wasNearHourMark
							&& (!isNearHourMark)) {
						AppLog.logDebug("alarmapp", "delete one hour");
						setTime(getCurrentHour() - 1, getCurrentMinute());
					} else {
						setTime(getCurrentHour(), getCurrentMinute());
					}
					if(AppUtil.debugMode){
						AppLog.logDebug("alarmapp", "hour, minute=" + getCurrentHour() + ","
							+ getCurrentMinute());
					}
				}
				invalidate();
				notifyListener();
			} else {
				AppLog.logError("alarmapp", "invalid status " + state);
			}
		}

		// Every event is consumed, so the whole gesture keeps arriving here.
		return true;
	}
}
