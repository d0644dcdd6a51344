/*
 * Draws a play button: a translucent dark filled circle with a white right-pointing triangle
 * inside. onMeasure makes the view a square of the smaller offered side and computes both bounds
 * before onDraw uses them. The triangle's box is inset from the circle's by 20 percent of that
 * side.
 */
package pl.garrevo.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PlayButtonView extends View {
	int padding = 4;
	private Paint iconPaint;
	private Paint shadowPaint;
	private RectF circleBounds;
	private RectF triangleBounds;

	public PlayButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	private void drawPlayIcon(Canvas canvas) {
		int size = (int) triangleBounds.width();
		// The whole triangle shifts right by a sixth of its box width, so its tip passes the box's
		// right edge; e.g. a 60-wide box at left 20 puts the base at x 30 and the tip at x 90.
		int x = (int) (triangleBounds.left + size / 6);
		int y = (int) triangleBounds.top;

		Path path = new Path();
		path.moveTo(x, y);
		path.lineTo(x + size, y + (size / 2));
		path.lineTo(x + 0, y + size);
		path.close();
		
		canvas.drawPath(path, iconPaint);
	}
	
	private void initPaints() {
		shadowPaint = new Paint();
		shadowPaint.setColor(Color.parseColor("#88000000"));
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setStrokeWidth(2.0f);

		iconPaint = new Paint();
		iconPaint.setColor(Color.parseColor("#FFFFFF"));
		iconPaint.setAntiAlias(true);
		iconPaint.setStyle(Paint.Style.FILL);
		iconPaint.setStrokeWidth(1.0f);
		
		circleBounds = new RectF();
		triangleBounds = new RectF();
	}

	private void updateBounds(int w, int h, int padLeft, int padTop) {
		int xpad = padLeft * 2;
		int ypad = padTop * 2;
		int width = w - xpad;
		int height = h - ypad;

		if (w < 40) {		
			padding = 4; 
		}

		int minValue = Math.min(width, height);
		int startX = padLeft + padding / 2;
		int startY = padTop + padding / 2;

		int endX = startX + minValue - padding;
		int endY = startY + minValue - padding;

		// Example: a 100x100 view gives circle bounds from 2 to 98 and iconPadding 20, so the
		// triangle box runs from 22 to 78.
		int iconPadding = (int) (minValue * 0.2f);
		circleBounds.set(startX, startY, endX, endY);		
		triangleBounds.set(startX + iconPadding, startY + iconPadding, endX - iconPadding, endY - iconPadding);		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A full 360-degree sweep with a fill paint draws a solid disc.
		canvas.drawArc(circleBounds, -90, 360, false, shadowPaint);
		drawPlayIcon(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller size of the two specs, whatever their modes, so a wrap-content side follows the fixed one.
		int chosenDimension = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);

		int xpad = 0;
		int ypad = 0;

		// With zero size and state arguments, the result is just the chosen size, with no
		// too-small flag set.
		int width = View.resolveSizeAndState(xpad, chosenDimension, xpad);
		int height = View.resolveSizeAndState(ypad, chosenDimension, ypad);
		setMeasuredDimension(width, height);
		updateBounds(width, height, xpad, ypad);
	}
}
