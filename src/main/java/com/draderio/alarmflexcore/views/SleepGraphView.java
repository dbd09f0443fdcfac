/*
 * Draws a sleep-stage step graph across the view's width, with time running left to right from
 * now, and lets the user drag a vertical marker to pick an alarm time. Touch events turn an x
 * position into minutes from now and push the resulting hour and minute to the AlarmTimeListener.
 * They then call moveMarker, which repositions the marker and handle rectangles, tints the marker
 * with the colour of the stage under it and notifies both listeners. onDraw lazily builds the
 * stage path and paints, then draws the graph, baseline, marker, arrows, clock labels, total-sleep
 * span and rotated axis labels. Every colour passes through applyEnabledTint, so paints and path
 * are rebuilt whenever the enabled state changes.
 */
package com.draderio.alarmflexcore.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.draderio.alarmflexcore.R;
import com.draderio.alarmflexcore.model.SleepStage;
import com.draderio.alarmflexcore.util.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;

public final class SleepGraphView extends View {
	/**
	 * Told on every marker move, whether the move came from a touch or from moveMarkerToAlarm.
	 */
	public interface SleepChangeListener {
		void onMarkerMoved();
	}

	/**
	 * Two-way link to the alarm time: the view reads hour and minute to place the marker and
	 * writes them back when the user drags it.
	 */
	public interface AlarmTimeListener {
		void setHour(int hour);

		void setMinute(int minute);

		int getHour();

		int getMinute();

		void setMarkerColor(int color);
	}

	private SleepChangeListener listener;

	private AlarmTimeListener timeListener;

	private Path mSleepPath = null;

	private Paint mSleepPaint = null;

	/**
	 * Null until initPaints runs, and reset to null on an enabled-state change; touch handling and
	 * moveMarkerToAlarm do nothing while it is null.
	 */
	private Rect mMarkerRect = null;
	private Paint mBaselinePaint = null;
	private Paint mBorderPaint = null;
	private Rect mHandleRect = null;
	private Paint mTextPaint = null;
	private Paint mTickPaint = null;
	private Paint mMarkerTimePaint = null;
	private Paint mAxisLabelPaint = null;
	private Path mLeftArrowPath = null;
	private Path mRightArrowPath = null;
	private Paint mArrowPaint = null;

	/**
	 * Absolute clock time the marker points at; onDraw derives the total-sleep text from it.
	 */
	private Calendar markerTime = null;

	private boolean mLastEnabled = true;

	/**
	 * Holds the last segment's duration, which the code treats as the cumulative end minute of the
	 * whole sequence; it is never cleared, so later changes to segments are not picked up.
	 */
	private Integer mTotalMinutesCache = null;

	/**
	 * Unclamped x of the marker, used by the arrows, handle and total-sleep line, while
	 * mMarkerRect itself is clamped to the view.
	 */
	private int mMarkerX = 0;

	/**
	 * Pixels per minute, cached once the view has a positive width; it is not recomputed if the
	 * view is later resized.
	 */
	private Float mCachedXGraphValueMultiplier = null;

	private int mGraphBottom, STROKE_WIDTH, MARKER_STROKE_WIDTH,
			BAND_STROKE_WIDTH, GRID_COLOR_1, TEXT_COLOR,
			BAND_COLOR, MARKER_WIDTH, HANDLE_SIZE, RECT_MARGIN, BOTTOM_OFFSET, GRAPH_TOP,
			GRAPH_LEFT, TEXT_HEIGHT, ARROW_Y, THUMB_OFFSET, ARROW_PADDING,
			MIN_LEFT_PADDING, RIGHT_PADDING, TEXT_SIZE;

	private String GRAPH_LABEL_COLOR, GRAPH_MARKER_COLOR;

	public ArrayList<SleepStage> segments;

	/**
	 * Fixed sizes and colours, mixing dp conversions, dimension resources and raw pixel values
	 * (MIN_LEFT_PADDING, RIGHT_PADDING and the stroke widths are plain pixels).
	 */
	private void setConstants(Context context) {
		Resources res = context.getResources();
		this.GRAPH_LABEL_COLOR = "#DFDFDF";
		this.GRAPH_MARKER_COLOR = "#CCCCCC";

		this.STROKE_WIDTH = 2;
		this.MARKER_STROKE_WIDTH = 3;
		this.BAND_STROKE_WIDTH = 1;
		this.GRID_COLOR_1 = Color.argb(125, 125, 125, 0);
		this.TEXT_COLOR = Color.parseColor("#BBBBBB");
		this.BAND_COLOR = Color.parseColor("#AA222222");

		this.MARKER_WIDTH = AlarmScheduler.dpToPx(context, 5);
		this.HANDLE_SIZE = AlarmScheduler.dpToPx(context, 38);
		this.RECT_MARGIN = AlarmScheduler.dpToPx(context, 6);

		this.GRAPH_TOP = res
				.getDimensionPixelSize(R.dimen.time_picker_sleep_graph_top);
		this.GRAPH_LEFT = res
				.getDimensionPixelSize(R.dimen.time_picker_sleep_graph_left)
				+ AlarmScheduler.dpToPx(context, 2);
		this.BOTTOM_OFFSET = res
				.getDimensionPixelSize(R.dimen.time_picker_sleep_graph_height_offset)
				- AlarmScheduler.dpToPx(context, 9);

		this.TEXT_HEIGHT = AlarmScheduler.dpToPx(context, 7);

		this.ARROW_Y = GRAPH_TOP + AlarmScheduler.dpToPx(context, 8);
		this.THUMB_OFFSET = AlarmScheduler.dpToPx(context, 4);
		this.ARROW_PADDING = AlarmScheduler.dpToPx(context, 8);
		this.MIN_LEFT_PADDING = 11;
		this.RIGHT_PADDING = 8;
		this.TEXT_SIZE = res
				.getDimensionPixelSize(R.dimen.time_picker_sleep_graph_text_size);
	}

	/**
	 * Each stage's duration is read as the minute at which that stage ends, so the last one
	 * assigned is the overall span.
	 */
	private Integer getTotalMinutes() {
		if (mTotalMinutesCache == null) {
			int minutes = 0;
			for (SleepStage stage : segments) {
				minutes = stage.duration;
			}
			mTotalMinutesCache = minutes;
		}

		// The null branch cannot be reached after the block above; with empty segments the cached
		// value is 0.
		return mTotalMinutesCache == null ? 1 : mTotalMinutesCache;
	}

	/**
	 * Finds the stage whose interval [previous end, this end] contains the given minute from now;
	 * boundary minutes match the earlier stage, and minutes past the last end return null.
	 */
	public SleepStage segmentAt(int time) {
		int currentTime = 0;
		for (SleepStage stage : segments) {
			int totalMinutes = stage.duration;
			if (currentTime <= time && totalMinutes >= time) {
				return stage;
			}
			currentTime = totalMinutes;
		}
		return null;
	}

	/**
	 * Builds a closed step-shaped outline: from the bottom-left corner it rises to each stage's
	 * height, runs flat to the stage's end, then drops back to the bottom after the last stage.
	 */
	private void buildPath() {
		// Depends on getHeight, so it must run after layout; onDraw calls it lazily for that
		// reason.
		mGraphBottom = getHeight() - BOTTOM_OFFSET;
		float xScale = getXGraphValueMultiplier();
		mSleepPaint = new Paint();
		mSleepPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mSleepPaint.setStrokeWidth(STROKE_WIDTH);
		mSleepPaint.setShader(getMainSleepStagesGradient());
		mSleepPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		mSleepPath = new Path();

		mSleepPath.moveTo(GRAPH_LEFT, mGraphBottom);
		int prevTotalMinutes = 0;
		for (SleepStage stage : segments) {
			int y = stage.graphValue + 1;
			int totalMinutes = stage.duration;
			int prevX = (int) (prevTotalMinutes * xScale);
			// The height between GRAPH_TOP and the bottom is split into seven bands; with bottom
			// 300, top 20 and graphValue 2, the level is 300 - 3 * 280 / 7 = 180.
			int prevY = mGraphBottom - y * (mGraphBottom - GRAPH_TOP) / 7;
			mSleepPath.lineTo(prevX + GRAPH_LEFT, prevY);
			int x = (int) (totalMinutes * xScale);
			mSleepPath.lineTo(x + GRAPH_LEFT, prevY);
			prevTotalMinutes = totalMinutes;
		}
		int prevX = (int) (prevTotalMinutes * xScale);
		mSleepPath.lineTo(prevX + GRAPH_LEFT, mGraphBottom);
		mSleepPath.close();
	}

	/**
	 * Runs only while mMarkerRect is null, so clearing that field is how onDraw forces the paints
	 * to be recreated with the new tint.
	 */
	private void initPaints() {
		if (mMarkerRect == null) {
			mBaselinePaint = new Paint();
			mBaselinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mBaselinePaint.setStrokeWidth(STROKE_WIDTH);
			mBaselinePaint
					.setColor(applyEnabledTint(SleepStage.graphColor(9)));

			mBorderPaint = new Paint(mBaselinePaint);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(MARKER_STROKE_WIDTH);
			mBorderPaint.setColor(applyEnabledTint(GRID_COLOR_1));

			mMarkerRect = new Rect();
			// The marker spans the view height minus three margins; moveMarker later moves it to
			// GRAPH_TOP.
			mMarkerRect.set(0, 0, MARKER_WIDTH, getHeight() - RECT_MARGIN * 3);

			mHandleRect = new Rect();
			mHandleRect.set(0, 0, HANDLE_SIZE, HANDLE_SIZE);
			// Needs both rectangles to exist, because moveMarker offsets them directly.
			moveMarkerToAlarm();
		}
	}

	/**
	 * One colour stop per stage, placed at the stage's midpoint as a fraction of the total span.
	 */
	private LinearGradient getMainSleepStagesGradient() {
		int j = 0;
		int segmentsCount = segments.size();

		int[] colors = new int[segmentsCount];
		float[] positions = new float[segmentsCount];
		int prevX = 0, nextX;

		for (SleepStage stage : segments) {
			nextX = stage.duration;
			int color = applyEnabledTint(SleepStage.graphColor(stage.rawValue));
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			// Dividing saturation and value by 1.4 gives a muted fill, while the marker keeps the
			// full stage colour.
			hsv[1] /= 1.4f;
			hsv[2] /= 1.4f;

			colors[j] = Color.HSVToColor(hsv);
			// The midpoint uses integer division before the float cast; with stages ending at 30
			// and 90 and a total of 90, the stops are 15/90 ≈ 0.17 and 60/90 ≈ 0.67.
			positions[j] = (float) ((prevX + nextX) / 2) / getTotalMinutes();
			j++;
			prevX = nextX;
		}
		// The gradient runs horizontally from the graph's left edge to the view's right edge,
		// matching the x scale of the path.
		return new LinearGradient(GRAPH_LEFT, 0, getWidth(), 0, colors,
				positions, Shader.TileMode.REPEAT);
	}

	/**
	 * Writes a clock label every 90 minutes, starting at the current time, each tilted by -45
	 * degrees. The paints are created on the first call and again when the enabled state flips.
	 */
	private void drawTimeLabels(Canvas canvas) {
		if (mTextPaint == null) {
			mTextPaint = new Paint();
			mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mTextPaint.setColor(applyEnabledTint(TEXT_COLOR));
			mTextPaint.setTextSize(TEXT_SIZE);
			mTickPaint = new Paint();
			mTickPaint.setStyle(Paint.Style.FILL);
			mTickPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mTickPaint.setStrokeWidth(BAND_STROKE_WIDTH);
			mTickPaint.setColor(applyEnabledTint(BAND_COLOR));
		}

		Calendar time = Calendar.getInstance();

		float xScale = getXGraphValueMultiplier();

		for (float i = 0; i < getTotalMinutes(); i += 90) {
			String timeLabel = AlarmScheduler.formatTime(
					time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
			Rect bounds = new Rect();
			mTextPaint.getTextBounds(timeLabel, 0, timeLabel.length(),
					bounds);

			Path p = new Path();
			RectF border = new RectF(bounds.left - 4, bounds.top - 4,
					bounds.right - 1, bounds.bottom + 4);

			// Offsets derived from the text bounds shift each label left and down from its tick
			// position so that, after the -45 degree rotation about the label centre, it sits
			// along the bottom edge.
			float x = GRAPH_LEFT - (bounds.exactCenterX() + bounds.exactCenterY())
					- bounds.exactCenterX() * 0.7f + i * xScale;
			float y = mGraphBottom
					+ (bounds.exactCenterX() + bounds.exactCenterY())
					- bounds.exactCenterY() * 2.4f;

			border.offset(x, y);
			p.addRoundRect(border, 4, 4, Path.Direction.CCW);

			canvas.save();
			canvas.rotate(-45, bounds.exactCenterX() + x, bounds.exactCenterY()
					+ y);
			canvas.drawPath(p, mTickPaint);
			canvas.drawText(timeLabel, x, y, mTextPaint);
			canvas.restore();

			// Keeps the clock text in step with the 90-minute spacing of the loop counter.
			time.add(Calendar.MINUTE, 90);
		}
	}

	private float getXGraphValueMultiplier() {
		if (mCachedXGraphValueMultiplier == null) {
			int graphWidth = getWidth() - GRAPH_LEFT;
			if (graphWidth > 0) {
				mCachedXGraphValueMultiplier = (float) graphWidth
						/ getTotalMinutes();
			}
		}
		// Returns 1 before layout so callers get a finite value instead of dividing by a null
		// cache.
		return mCachedXGraphValueMultiplier == null ? 1
				: mCachedXGraphValueMultiplier;
	}

	/**
	 * Loads the default stage sequence and installs the drag handler; only the public constructor
	 * below also sets the listeners.
	 */
	private SleepGraphView(Context context) {
		super(context);
		setConstants(context);

		segments = SleepStage.loadSleepStages(getContext(), "sleep_cycle_default.dat");

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mMarkerRect == null) {
					return false;
				}
				float x = event.getX();
				int markerX = (int) event.getX();
				// Touches left of the graph are consumed without moving the marker; touches past
				// the right edge are clamped to the view width.
				if (markerX < GRAPH_LEFT)
					return true;
				else if (markerX > getWidth())
					x = markerX = getWidth();

				Calendar calendar = Calendar.getInstance();
				// Pixel offset divided by pixels-per-minute gives minutes from now, truncated
				// toward zero.
				int totalMinutes = (int) (
						(x - GRAPH_LEFT) / getXGraphValueMultiplier());
				// Adding minutes to the current time lets the Calendar handle day wrap before hour
				// and minute are handed to the listener.
				calendar.add(Calendar.MINUTE, totalMinutes);
				if (timeListener != null) {
					timeListener.setHour(calendar.get(Calendar.HOUR_OF_DAY));
					timeListener.setMinute(calendar.get(Calendar.MINUTE));
				}
				moveMarker(totalMinutes);

				invalidate();

				return true;
			}
		});
	}

	public SleepGraphView(Context context, SleepChangeListener listener,
						  AlarmTimeListener alarmListener) {
		this(context);
		this.listener = listener;
		this.timeListener = alarmListener;
	}

	/**
	 * Converts the listener's alarm clock time into minutes from now, wrapping past midnight when
	 * needed; with no listener it aims at 00:00.
	 */
	public void moveMarkerToAlarm() {
		if (mMarkerRect == null) {
			return;
		}

		Integer alarmHour = timeListener != null ? timeListener.getHour() : 0;
		Integer alarmMinute = timeListener != null ? timeListener.getMinute()
				: 0;
		Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute = c.get(Calendar.MINUTE);
		int alarmTime = alarmHour * 60 + alarmMinute;
		int currentTime = currentHour * 60 + currentMinute;
		if (alarmTime >= currentTime) {
			moveMarker(alarmTime - currentTime);
		} else {
			// Wrap case: at 22:30 with an alarm of 06:15, the offset is 375 + (2 * 60 - 30) = 465
			// minutes.
			moveMarker(alarmTime + ((24 - currentHour) * 60 - currentMinute));
		}
	}

	/**
	 * Expects initPaints to have run, since it uses mMarkerRect, mHandleRect and mBaselinePaint
	 * without null checks.
	 */
	private void moveMarker(int totalMinutes) {
		markerTime = Calendar.getInstance();
		markerTime.add(Calendar.MINUTE, totalMinutes);
		int x = (int) (
				GRAPH_LEFT + getXGraphValueMultiplier() * totalMinutes);
		// The marker's left edge is kept between GRAPH_LEFT and the width minus its own width, at
		// the graph top.
		mMarkerRect.offsetTo(x < GRAPH_LEFT ? GRAPH_LEFT : x > getWidth()
				- MARKER_WIDTH ? getWidth() - MARKER_WIDTH : x, GRAPH_TOP);
		mMarkerX = x;

		// Move handle
		int handleX = mMarkerX - HANDLE_SIZE / 2
				+ MARKER_WIDTH / 2;
		// The handle is centred on the marker and clamped so that it stays fully inside the view.
		mHandleRect.offsetTo(
				handleX < 0 ? 0 : handleX > getWidth() - HANDLE_SIZE ? getWidth()
						- HANDLE_SIZE : handleX, RECT_MARGIN);

		if (listener != null) {
			listener.onMarkerMoved();
		}
		// When the minute lies past the last stage, segmentAt returns null and the marker keeps
		// its previous colour.
		SleepStage stage = segmentAt(totalMinutes);
		if (stage != null) {
			int color = SleepStage
					.graphColor(stage.rawValue);
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			int fullColor = applyEnabledTint(Color.HSVToColor(hsv));
			mBaselinePaint.setColor(fullColor);
			if (timeListener != null) {
				timeListener.setMarkerColor(fullColor);
			}
		}
		invalidate();
	}

	/**
	 * Each frame rebuilds the arrow paths and the label text bounds, while the graph path and
	 * paints come from the caches.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if (mSleepPath == null) {
			buildPath();
		}

		// On an enabled-state flip, all cached paints are dropped and rebuilt so that
		// applyEnabledTint is applied afresh, and the marker is recomputed from the alarm time.
		if (mLastEnabled != isEnabled()) {
			mLastEnabled = isEnabled();
			mMarkerRect = null;
			mArrowPaint = mTextPaint = mMarkerTimePaint = null;
			initPaints();
			buildPath();
			buildDrawingCache();
			moveMarkerToAlarm();
		}

		initPaints();
		if (mLeftArrowPath == null)
			mLeftArrowPath = new Path();
		if (mRightArrowPath == null)
			mRightArrowPath = new Path();

		canvas.drawPath(mSleepPath, mSleepPaint);

		// A baseline in the marker colour is drawn along the bottom, with a grid-coloured line
		// three pixels above it.
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1,
				mBaselinePaint);
		canvas.drawLine(0, getHeight() - 1 - 3, getWidth(), getHeight() - 1
				- 3, mBorderPaint);

		canvas.drawRect(mMarkerRect, mBaselinePaint);
		canvas.drawRect(mMarkerRect, mBorderPaint);

		// The arrow tip follows the marker but is clamped between the left and right paddings, so
		// the arrows stay visible at the edges.
		int tip = mMarkerX + THUMB_OFFSET;
		int arrowSize = AlarmScheduler.dpToPx(getContext(), 6);
		if (tip < GRAPH_LEFT + MIN_LEFT_PADDING)
			tip = GRAPH_LEFT + MIN_LEFT_PADDING;
		if (tip > getWidth() - RIGHT_PADDING)
			tip = getWidth() - RIGHT_PADDING;

		// Left and right triangles are placed symmetrically on each side of the tip, each
		// ARROW_PADDING beyond half the marker width.
		int arrowGap = tip - MARKER_WIDTH / 2 + 1;
		int leftArrowCenter = arrowGap - MARKER_WIDTH / 2 - ARROW_PADDING;
		int rightArrowCenter = arrowGap + MARKER_WIDTH / 2 + ARROW_PADDING;

		if (mArrowPaint == null) {
			mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mArrowPaint.setStrokeWidth(STROKE_WIDTH);
			mArrowPaint.setColor(applyEnabledTint(Color.parseColor(GRAPH_MARKER_COLOR)));
			mArrowPaint.setStyle(Paint.Style.FILL);
			mArrowPaint.setAntiAlias(true);
		}

		// Reset each frame because the arrow position depends on mMarkerX.
		mLeftArrowPath.reset();
		mLeftArrowPath.setFillType(Path.FillType.EVEN_ODD);
		mLeftArrowPath.moveTo(leftArrowCenter, ARROW_Y);
		mLeftArrowPath.lineTo(leftArrowCenter - arrowSize, ARROW_Y + arrowSize);
		mLeftArrowPath.lineTo(leftArrowCenter, ARROW_Y + arrowSize + arrowSize);
		mLeftArrowPath.close();
		canvas.drawPath(mLeftArrowPath, mArrowPaint);

		mRightArrowPath.reset();
		mRightArrowPath.setFillType(Path.FillType.EVEN_ODD);
		mRightArrowPath.moveTo(rightArrowCenter, ARROW_Y);
		mRightArrowPath.lineTo(rightArrowCenter + arrowSize, ARROW_Y + arrowSize);
		mRightArrowPath
				.lineTo(rightArrowCenter, ARROW_Y + arrowSize + arrowSize);
		mRightArrowPath.close();
		canvas.drawPath(mRightArrowPath, mArrowPaint);

		drawTimeLabels(canvas);

		if (mMarkerTimePaint == null) {
			mMarkerTimePaint = new Paint();
			mMarkerTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mMarkerTimePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mMarkerTimePaint.setColor(applyEnabledTint(Color.parseColor(GRAPH_LABEL_COLOR)));
			mMarkerTimePaint.setTextSize(TEXT_SIZE);
		}
		if (markerTime != null) {
			Calendar currentTime = Calendar.getInstance();
			int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
			int currentMinute = currentTime.get(Calendar.MINUTE);
			int alarmTime = markerTime.get(Calendar.HOUR_OF_DAY) * 60
					+ markerTime.get(Calendar.MINUTE);
			int currentTotalTime = currentHour * 60 + currentMinute;
			// Minutes from now to the marker time, using the same midnight wrap as
			// moveMarkerToAlarm; the result is shown as hours and minutes.
			int totalMinutes = alarmTime >= currentTotalTime ? alarmTime
					- currentTotalTime : alarmTime
					+ ((24 - currentHour) * 60 - currentMinute);

			// A bracket line above the graph runs from just inside the left margin to the marker's
			// centre, with short vertical ends, showing the span being measured.
			float lineY = GRAPH_TOP - TEXT_HEIGHT * 1.8f;
			float lineX1 = GRAPH_LEFT + GRAPH_LEFT / 8.0f;
			float lineX2 = mMarkerX + MARKER_WIDTH / 2f;
			canvas.drawLine(lineX1, lineY, lineX2, lineY, mMarkerTimePaint);
			float sideLineMin = lineY;
			float sideLineMax = lineY + TEXT_HEIGHT;
			canvas.drawLine(lineX1, sideLineMin, lineX1, sideLineMax,
					mMarkerTimePaint);
			canvas.drawLine(lineX2, sideLineMin, lineX2, sideLineMax,
					mMarkerTimePaint);

			// The format has no zero padding, so 465 minutes prints as 7h45m.
			String totalTime = String.format(
					"%s: %dh%dm",
					getContext().getString(
							R.string.sleepArchitectureTotalSleepTime),
					totalMinutes / 60,
					totalMinutes % 60);
			Rect bounds = new Rect();
			mMarkerTimePaint.getTextBounds(totalTime, 0, totalTime.length(),
					bounds);
			canvas.drawText(totalTime, GRAPH_LEFT + GRAPH_LEFT / 3.3f, lineY
					+ bounds.exactCenterY() * 1.8f, mMarkerTimePaint);
		}

		if (mAxisLabelPaint == null) {
			mAxisLabelPaint = new Paint();
			mAxisLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mAxisLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mAxisLabelPaint.setColor(applyEnabledTint(Color.parseColor("#DDDDDD")));
			mAxisLabelPaint.setTextSize(TEXT_SIZE);
		}
		// This overrides the colour set when the paint was created, on every frame.
		mAxisLabelPaint.setColor(applyEnabledTint(Color.parseColor("#AAAAAA")));
		Rect axisLabelBounds = new Rect();
		Rect ascLabelBounds = new Rect();
		Rect descLabelBounds = new Rect();
		String sideLabel = getContext().getString(
				R.string.sleepArchitectureTopLabel);
		String bottomAscLabel = getContext().getString(
				R.string.sleepArchitectureBottomLabelLine1);
		String bottomDescLabel = getContext().getString(
				R.string.sleepArchitectureBottomLabelLine2);
		mAxisLabelPaint.getTextBounds(bottomAscLabel, 0, bottomAscLabel.length(),
				ascLabelBounds);
		mAxisLabelPaint.getTextBounds(bottomDescLabel, 0, bottomDescLabel.length(),
				descLabelBounds);
		mAxisLabelPaint.getTextBounds(sideLabel, 0, sideLabel.length(),
				axisLabelBounds);

		// The side label is rotated -90 degrees about its own centre and sits centred in the left
		// margin.
		float rotatedLabelX = GRAPH_LEFT / 2f - axisLabelBounds.exactCenterX();
		float rotatedLabelY = GRAPH_TOP + GRAPH_TOP / 3f;

		canvas.save();
		canvas.rotate(-90, axisLabelBounds.exactCenterX() + rotatedLabelX,
				axisLabelBounds.exactCenterY() + rotatedLabelY);
		canvas.drawText(sideLabel, rotatedLabelX, rotatedLabelY, mAxisLabelPaint);
		canvas.restore();

		float maxLabelCenter = Math.max(ascLabelBounds.exactCenterX(),
				descLabelBounds.exactCenterX());

		// Both bottom labels share one baseline, raised by the wider label's half-width so that
		// the rotated text ends above the graph bottom.
		float leftLabelY = mGraphBottom - (maxLabelCenter + BOTTOM_OFFSET / 7f);
		float leftLabelX = GRAPH_LEFT * 5f / 16f - ascLabelBounds.exactCenterX();

		canvas.save();
		canvas.rotate(-90, ascLabelBounds.exactCenterX() + leftLabelX,
				ascLabelBounds.exactCenterY() + leftLabelY);
		canvas.drawText(bottomAscLabel, leftLabelX, leftLabelY, mAxisLabelPaint);
		canvas.restore();

		float rightLabelX = GRAPH_LEFT * 11f / 16f - descLabelBounds.exactCenterX();

		canvas.save();
		canvas.rotate(-90, descLabelBounds.exactCenterX() + rightLabelX,
				descLabelBounds.exactCenterY() + leftLabelY);
		canvas.drawText(bottomDescLabel, rightLabelX, leftLabelY, mAxisLabelPaint);
		canvas.restore();
	}

	/**
	 * When disabled, returns a gray that keeps the alpha and uses the sum of red, green and blue
	 * divided by four for each channel.
	 */
	private int applyEnabledTint(int color) {
		if (isEnabled()) {
			return color;
		}

		int alpha = Color.alpha(color);
		int averageColor = (Color.red(color) + Color.green(color) + Color.blue(color)) / 4;

		return Color.argb(alpha, averageColor, averageColor, averageColor);
	}
}
