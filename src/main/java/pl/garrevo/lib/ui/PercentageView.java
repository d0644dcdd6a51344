/*
 * Draws a circular progress ring: a full background ring, a clockwise arc for the completed
 * fraction starting at the top, and optionally the percentage as centred text. setProgress takes a
 * 0–100 value and stores it as a fraction. onMeasure sizes the view and computes the arc bounds
 * that onDraw and drawScoreText use. The ring is 15 pixels thick, or 10 on large or bigger
 * screens, and that width is fixed into the paints at construction.
 */
package pl.garrevo.lib.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sejer.biblioexos.R;

public class PercentageView extends View {
	protected Paint notCompletedPaint;
	protected Paint completedPaint;
	protected Paint textPaint;
	protected RectF arcBounds;
	protected float progress;
	protected int ringWidth;
	protected boolean showText = true;

	public PercentageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringWidth = 15;
		
		String message = "Phone";
		if (isTablet(context)) {
			message = "Tablet";
			ringWidth = 10;
		}
		
		Log.d(message, message);
		initPaints();
	}
	
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	protected void drawScoreText(Canvas canvas) {
		int size = (int) (arcBounds.width() + ringWidth);
		// Text height is a quarter of the ring's outer size, and the baseline sits a third of that
		// below the centre; e.g. arc width 185 with ring 15 gives size 200, text 50 and baseline y
		// 116.
		int textSize = (int) ((1.0F) * (size / 4));
		int xPos = (size / 2);
		int yPos = (size / 2) + (textSize / 3);
		
		textPaint.setTextSize(textSize);
		canvas.drawText(getFormattedScore(), xPos, yPos, textPaint);
	}
	
	public void hideText() {
		showText = false;
	}
	
	protected void initPaints() {
		notCompletedPaint = new Paint();
		notCompletedPaint.setColor(getContext().getResources().getColor(R.color.pie_not_completed));
		notCompletedPaint.setAntiAlias(true);
		notCompletedPaint.setStrokeWidth(ringWidth);
		notCompletedPaint.setStyle(Paint.Style.STROKE);
		
		completedPaint = new Paint();
		completedPaint.setColor(getContext().getResources().getColor(R.color.pie_completed));
		completedPaint.setAntiAlias(true);
		completedPaint.setStrokeWidth(ringWidth);
		completedPaint.setStyle(Paint.Style.STROKE);
		
		textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#00437d"));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.DEFAULT);	
		
		arcBounds = new RectF();
	}

	protected void updateArcBounds(int w, int h, int padLeft, int padTop) {
		int xpad = padLeft * 2;
		int ypad = padTop * 2;
		int width = w - xpad;
		int height = h - ypad;
		int minValue = Math.min(width, height);
		// A stroke is centred on its path, so the bounds are inset by half the ring width to keep
		// the stroke inside; e.g. a 100x100 view with no padding and ring 15 gives bounds from 7
		// to 92.
		int startX = padLeft + ringWidth / 2;
		int startY = padTop + ringWidth / 2;
		arcBounds.set(startX, startY, startX + minValue - ringWidth, startY + minValue - ringWidth);
	}
	
	protected String getFormattedScore() {
		// progress is a fraction, so 0.456 rounds to 46%.
		int scoreText = Math.round(progress * 100);
		return "" + scoreText + '%';
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(arcBounds, -90, 360, false, notCompletedPaint);
		
		if (progress != 0)
			canvas.drawArc(arcBounds, -90, progress * 360, false, completedPaint);
		
		if (showText) {
			drawScoreText(canvas);
		}
		
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller size of the two specs, whatever their modes, so a wrap-content side follows the fixed one.
		int chosenDimension = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
		int xpad = Math.min(getPaddingLeft(), getPaddingRight());
		int ypad = Math.min(getPaddingTop(), getPaddingBottom());
		// Each side is the chosen size plus twice the smaller padding on that axis, so the view
		// can end up larger than the size it was offered.
		int width = View.resolveSizeAndState(0, chosenDimension, 0) + xpad * 2;
		int height = View.resolveSizeAndState(0, chosenDimension, 0) + ypad * 2;
		setMeasuredDimension(width, height);
		updateArcBounds(width, height, xpad, ypad);
	}
	
	public void setProgress(float progress) {
		this.progress = progress / 100; // stored as a fraction
		invalidate();
	}
}
