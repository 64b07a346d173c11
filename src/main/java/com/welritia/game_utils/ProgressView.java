/*
 * Draws a progress bar around the border of the view, starting and ending at the top centre. The
 * drawn part is the part not yet covered. As progress grows, the bar's start moves clockwise from
 * the top centre, down the right edge, along the bottom, up the left edge and back along the top,
 * so the bar shortens to nothing. Setters store a value and call invalidate, and onDraw rebuilds
 * every path from the current fields; an outline, a start tick and centred progress text are
 * optional.
 */
package com.welritia.game_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;

/**
 * PROGESSVIEW
 * An Android progress view that wraps around the view's edge. 
 */
public final class ProgressView extends View {

	/////////////////////////////////////////////////////
	// VARIABLES
	private double progress;
	/**
	 * Bar thickness in pixels; setBarWidth keeps it in step with the bar paint's stroke width.
	 */
	private float barWidth = 0;
	private Canvas canvas;
	
	/**
	 * Static, so every ProgressView shares it. onDraw copies its own barWidth here first, because
	 * the edge helper methods read this field rather than barWidth.
	 */
	public static float strokeWidth = 0;
	/**
	 * Records the moving end of the bar from the last draw; being static, it belongs to whichever
	 * view drew last.
	 */
	public static float lastX = 0;
	public static float lastY = 0;
	
	private boolean showOutline = false;
	private boolean showStartLine = false;
	private boolean showProgressText = false;
	
	private PercentStyle percentStyle = new PercentStyle(Paint.Align.CENTER);
	
	/**
	 * paint to display bar of progress
	 */
	private final Paint barPaint = new Paint();
	/**
	 * paint to display outlines
	 */
	private final Paint outlinePaint;
	/**
	 * paint to display progress text
	 */
	private final Paint textPaint;
	
	
	/////////////////////////////////////////////////////
	// CONSTRUCTOR
	public ProgressView(Context context) {
		super(context);
		// bar
		barPaint.setColor(this.getContext().getResources().getColor(android.R.color.holo_green_dark));
		// barWidth is still 0 here, so the bar has no real width until setBarWidth. The value is
		// used as pixels with no density conversion.
		barPaint.setStrokeWidth(barWidth);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);

		// outline
		outlinePaint = new Paint();
		outlinePaint.setColor(this.getContext().getResources().getColor(android.R.color.black));
		outlinePaint.setStrokeWidth(1);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);

		// text
		textPaint = new Paint();
		textPaint.setColor(this.getContext().getResources().getColor(android.R.color.black));
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.STROKE);
		
		try {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		this.canvas = canvas;
		super.onDraw(canvas);

		strokeWidth = barWidth;

		// Perimeter divided by 500, so 500 units of progress cover the whole border; a 200x100
		// view has a 600 px perimeter, giving 1.2 px per unit.
		final float pixelsPerUnit = (canvas.getWidth() + canvas.getHeight() + canvas.getHeight() + canvas.getWidth()) / 500f;
		
		// Clockwise distance from the top centre covered by progress; in that example, progress
		// 100 gives 120 px.
		final float currentPixel = (pixelsPerUnit * Float.valueOf(String.valueOf(progress)));

		// Integer division happens before the float conversion, so an odd width's centre is
		// rounded down.
		final float centerX = canvas.getWidth() / 2;
		float width;

		if (showOutline) {
			try {
				Path outlinePath = new Path();

				outlinePath.moveTo(0, 0);
				outlinePath.lineTo(this.canvas.getWidth(), 0);
				outlinePath.lineTo(this.canvas.getWidth(), this.canvas.getHeight());
				outlinePath.lineTo(0, this.canvas.getHeight());
				outlinePath.lineTo(0, 0);
				
				this.canvas.drawPath(outlinePath, outlinePaint);
			} catch (Exception exception) {
				exception.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}

		}

		if (showStartLine) {
			try {
				Path startPath = new Path();

				// A vertical tick at the top centre, as deep as the bar, marking where the bar
				// starts.
				startPath.moveTo(this.canvas.getWidth() / 2, 0);
				startPath.lineTo(this.canvas.getWidth() / 2, strokeWidth);
				
				this.canvas.drawPath(startPath, outlinePaint);
			} catch (Exception exception) {
				exception.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}
		}

		if (showProgressText) {
			textPaint.setTextAlign(percentStyle.align);

			// A size of 0 means sizing from the view: height/10 in integer maths, times 4, so a
			// height of 95 gives 36 px.
			if (percentStyle.textSize == 0) {
				textPaint.setTextSize(((this.canvas.getHeight() / 10) * 4));
			} else {
				textPaint.setTextSize(percentStyle.textSize);
			}
			
			// No decimals, and DecimalFormat rounds half-even by default, so 42.5 shows as 42.
			DecimalFormat format = new DecimalFormat("###");
			String progressText = format.format(getProgress());
			if (percentStyle.withPercentSign) {
				progressText += "%";
			}

			// ascent is negative, so subtracting half of descent+ascent lowers the baseline until
			// the text is vertically centred.
			this.canvas.drawText(progressText, (this.canvas.getWidth() / 2), (int) ((this.canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
		}

		try {
			Path path = new Path();
			// length along the edges, measured from the top centre
			if (currentPixel > centerX) {
				width = (currentPixel - centerX);
				if (width > canvas.getHeight()) {
					width -= canvas.getHeight();
					if (width > this.canvas.getWidth()) {
						width -= this.canvas.getWidth();
						if (width > this.canvas.getHeight()) {
							width -= this.canvas.getHeight();

							// Equal means the loop is complete, so nothing is drawn.
							if (width != (centerX)) {

								path.moveTo((centerX), strokeWidth / 2);
								path.lineTo(width + strokeWidth, strokeWidth / 2);

								ProgressView.lastX = (width + strokeWidth);
								ProgressView.lastY = (strokeWidth / 2);

								canvas.drawPath(path, barPaint);
							}
						} else {
							path.moveTo((strokeWidth / 2), strokeWidth / 2);
							path.lineTo((strokeWidth / 2), (this.canvas.getHeight() - width));

							ProgressView.lastX = (strokeWidth / 2);
							ProgressView.lastY = (this.canvas.getHeight() - width);

							canvas.drawPath(path, barPaint);
							topLeftEnd(canvas);
						}
					} else {
						path.moveTo(0, canvas.getHeight() - (strokeWidth / 2));
						path.lineTo(this.canvas.getWidth() - width, canvas.getHeight() - (strokeWidth / 2));

						ProgressView.lastX = (this.canvas.getWidth() - width);
						ProgressView.lastY = (canvas.getHeight() - (strokeWidth / 2));

						canvas.drawPath(path, barPaint);
						leftEnd(canvas);
						topLeftEnd(canvas);
					}

				} else {
					path.moveTo(this.canvas.getWidth() - (strokeWidth / 2), canvas.getHeight());
					path.lineTo(this.canvas.getWidth() - (strokeWidth / 2), (width + strokeWidth));

					ProgressView.lastX = (this.canvas.getWidth() - (strokeWidth / 2));
					ProgressView.lastY = ((width + strokeWidth / 2));

					canvas.drawPath(path, barPaint);

					bottomEnd(canvas);
					leftEnd(canvas);
					topLeftEnd(canvas);
				}
			} else {
				// Progress is still within the top-right half, so the right, bottom and left edges
				// and the top-left half are drawn whole, plus the top from the right corner back
				// to the point reached.
				try {
					Path rightPath = new Path();
					// Starts strokeWidth below the top because the top stroke already covers that
					// corner.
					rightPath.moveTo(this.canvas.getWidth() - (strokeWidth / 2), strokeWidth);
					rightPath.lineTo(this.canvas.getWidth() - (strokeWidth / 2), canvas.getHeight());

					canvas.drawPath(rightPath, barPaint);
				} catch (Exception exception) {
					exception.printStackTrace();
				} catch (Error error) {
					error.printStackTrace();
				}
				bottomEnd(canvas);
				leftEnd(canvas);
				topLeftEnd(canvas);

				path.moveTo((this.canvas.getWidth()), (strokeWidth / 2));
				path.lineTo((centerX + currentPixel), (strokeWidth / 2));

				ProgressView.lastX = (centerX + currentPixel);
				ProgressView.lastY = (strokeWidth / 2);

				canvas.drawPath(path, barPaint);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
		
	}
	
	
	/////////////////////////////////////////////////////
	// PRIVATE
	/**
 	 * bottomDisplay
 	 */
	private void bottomEnd(Canvas canvas) {
		try {
			Path bottomPath = new Path();

			// Starts strokeWidth in from the right so it meets the right edge's stroke without
			// overlapping; the half-stroke offset from the bottom keeps the stroke inside the
			// view.
			bottomPath.moveTo((canvas.getWidth() - strokeWidth), (canvas.getHeight() - strokeWidth / 2));
			bottomPath.lineTo(0, (canvas.getHeight() - (strokeWidth / 2)));

			canvas.drawPath(bottomPath, barPaint);
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
	}

	/**
 	 * leftDisplay
 	 */
	private void leftEnd(Canvas canvas) {
		try {
			Path leftPath = new Path();

			leftPath.moveTo((strokeWidth / 2), (canvas.getHeight() - strokeWidth));
			leftPath.lineTo((strokeWidth / 2), 0);

			canvas.drawPath(leftPath, barPaint);
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
	}

	/**
 	 * topDisplay
 	 */
	private void topLeftEnd(Canvas canvas) {
		try {
			Path topPath = new Path();
			// Starts at strokeWidth, where the left edge's stroke ends, and runs to the top
			// centre.
			topPath.moveTo(strokeWidth, (strokeWidth / 2));
			topPath.lineTo((canvas.getWidth() / 2), (strokeWidth / 2));

			canvas.drawPath(topPath, barPaint);
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
	}
	
	
	
	/////////////////////////////////////////////////////
	// GETTER & SETTER
	/**
 	 * @return the progress
 	 */
	public final double getProgress() {
		return progress;
	}

	/**
 	 * @param progress the progress to set
 	 */
	public final void setProgress(double progress) {
		// Stored as given, with no range check; invalidate schedules a redraw.
		this.progress = progress;
		invalidate();
	}

	/**
 	 * @param color the color to set change color of progress bar
 	 */
	public final void setColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	/**
 	 * @return the barWidth
 	 */
	public final float getBarWidth() {
		return barWidth;
	}

	/**
 	 * @param width the barWidth to set
 	 */
	public final void setBarWidth(int width) {
		barWidth = width;
		barPaint.setStrokeWidth(barWidth);
		invalidate();
	}


	/**
 	 * @param showOutline the showOutline to set
 	 */
	public final void setOutline(boolean showOutline) {
		this.showOutline = showOutline;
		invalidate();
	}

	/**
 	 * @param showStartLine the showStartLine to set
 	 */
	public final void setStartline(boolean showStartLine) {
		this.showStartLine = showStartLine;
		invalidate();
	}

	/**
 	 * @param showProgressText the showProgressText to set
 	 */
	public final void setShowProgress(boolean showProgressText) {
		this.showProgressText = showProgressText;
		invalidate();
	}

	/**
 	 * @param percentStyle the percentStyle to set
 	 */
	public final void setPercentStyle(PercentStyle percentStyle) {
		// The style is read on each draw, so later changes to its fields show only after another
		// redraw.
		this.percentStyle = percentStyle;
		invalidate();
	}

	/**
 	 * @return the percentStyle
 	 */
	public final PercentStyle getPercentStyle() {
		return percentStyle;
	}

}
