package com.galmera.applauncher.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Memory gauge of the panel: an open arc of 270 degrees, gap at the bottom, filled in the finished
 * colour in proportion to progress out of 100, with the bottom text (e.g. "62%") in the gap.
 */
public class ArcProgress extends View {

	private static final int max = 100;
	private static final float arcAngle = 270f;

	private Paint arcPaint;
	private Paint textPaint;
	private RectF arcRect = new RectF();
	private int progress = 0;
	private int finishedStrokeColor = 0xFFFFFFFF;
	private int unfinishedStrokeColor = 0x44888888;
	private String bottomText = "";

	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setStrokeWidth(Utility.dp2px(getResources(), 4));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(Utility.sp2px(getResources(), 14));
		textPaint.setColor(0xFFFFFFFF);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setBottomText(String bottomText) {
		this.bottomText = bottomText;
		invalidate();
	}

	public void setFinishedStrokeColor(int finishedStrokeColor) {
		this.finishedStrokeColor = finishedStrokeColor;
		invalidate();
	}

	public void setTextColor(int textColor) {
		textPaint.setColor(textColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc fits a square centred in the view, inset by half the stroke.
		float size = Math.min(getWidth(), getHeight());
		float inset = arcPaint.getStrokeWidth() / 2;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);

		float startAngle = 270 - arcAngle / 2;
		float finishedSweep = progress / (float) max * arcAngle;
		arcPaint.setColor(unfinishedStrokeColor);
		canvas.drawArc(arcRect, startAngle + finishedSweep, arcAngle - finishedSweep, false, arcPaint);
		arcPaint.setColor(finishedStrokeColor);
		canvas.drawArc(arcRect, startAngle, finishedSweep, false, arcPaint);

		// The text sits centred in the gap, its bottom on the arc's bottom edge.
		canvas.drawText(bottomText, arcRect.centerX(), arcRect.bottom - textPaint.descent(), textPaint);
	}
}
