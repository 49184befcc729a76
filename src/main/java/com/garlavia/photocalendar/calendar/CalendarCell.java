/*
 * Models and paints one calendar day: the frame it fills, its day number, an optional thumbnail
 * and a CellStatus that sets colours and alphas. CalendarBody creates one cell per grid date, sets
 * selection and thumbnails on it, and calls draw from its own onDraw. The status starts from today
 * and month membership, and setSelected works it out again.
 */
package com.garlavia.photocalendar.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Date;

public class CalendarCell {
	private static final int TEXT_SIZE = 16;
	private static final int TEXT_MARGIN_LEFT = 8;
	/**
	 * Baseline offset of the day number from the frame top.
	 */
	private static final int TEXT_MARGIN_TOP = 19;
	private static final String BORDER_COLOR = "#565656";
	
	CalendarBody delegate;
	
	/**
	 * Stays CellStatusNone for an unselected in-month day that is not today.
	 */
	private CellStatus status = CellStatus.CellStatusNone;
	private Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	private Rect frame = null;
	boolean today = false;
	boolean selected = false;
	boolean thisMonth = false;
	boolean lastDayOfWeek = false;
	private int dayOfMonth = 1;
	Bitmap thumb = null;
	Date date = null;
	String dateStr;
	
	public CalendarCell( CalendarBody parent
			,Rect bound
			,Date d
			,boolean isToday
			,boolean isThisMonth
			,boolean isLastDayOfWeek) {
		delegate = parent;
		frame = bound;
		date = d;
		dayOfMonth = date.getDate();
		today = isToday;
		thisMonth = isThisMonth;
		lastDayOfWeek = isLastDayOfWeek;
		// Today's cell uses the selected look even when it is not selected.
		if(today) {
			status = CellStatus.CellStatusTodayOrSelected;
		} else if(!thisMonth) {
			status = CellStatus.CellStatusOtherMonth;
		}
	}
	
	public void draw(Canvas canvas) {
		mPaint.setAlpha(255);
		
		if(thumb != null) {
			// Other-month cells draw their thumbnail at alpha 125, about half faded; the other
			// statuses draw it fully opaque.
			mPaint.setAlpha(status.bitmapAlpha());
			canvas.drawBitmap(thumb, null, frame, mPaint);
		}
		
		mPaint.setAlpha(255);
		mPaint.setColor(Color.parseColor(BORDER_COLOR));
		// The last column skips its right border, since no cell follows it.
		if(!lastDayOfWeek) {
			canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom, mPaint);
		}
		canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, mPaint);
		
		// day
		
		mPaint.setTextSize(TEXT_SIZE);
		// set typeface
		Typeface tp = Typeface.defaultFromStyle(Typeface.BOLD);
		mPaint.setTypeface(tp);
		mPaint.setColor(Color.parseColor(status.textShadowColor()));
		mPaint.setAlpha(status.textShadowAlpha());
		// The shadow is the same number drawn dy pixels off: 2 up for in-month and selected days,
		// 2 down for other months.
		canvas.drawText(String.valueOf(dayOfMonth), frame.left+TEXT_MARGIN_LEFT, frame.top+TEXT_MARGIN_TOP+status.dy(), mPaint);
		
		mPaint.setColor(Color.parseColor(status.textColor()));
		// The main number is drawn at a fixed alpha of 180 over the shadow.
		mPaint.setAlpha(180);
		canvas.drawText(String.valueOf(dayOfMonth), frame.left+TEXT_MARGIN_LEFT, frame.top+TEXT_MARGIN_TOP, mPaint);
	}
	
	public void setSelected(boolean sel) {
		selected=sel;
		if(selected) {
			status = CellStatus.CellStatusTodayOrSelected;
		} else if(today) {
			status = CellStatus.CellStatusTodayOrSelected;
		} else if(!thisMonth) {
			status = CellStatus.CellStatusOtherMonth;
		} else {
			status = CellStatus.CellStatusNone;
		}
	}
	
	public enum CellStatus {
		/**
		 * Values in order: text colour, shadow colour, shadow alpha, shadow y offset, thumbnail
		 * alpha.
		 */
		CellStatusNone("#bbbbbb","#484848",125,-2,255)
		,CellStatusTodayOrSelected("#ffffff","#484848",125,-2,255)
		,CellStatusOtherMonth("#3d3d3d","#707070",125,2,125);
		
		String textColor;
		String textShadowColor;
		int textShadowAlpha;
		int textShadowDy;
		int bitmapAlpha;
		
		private CellStatus(String color, String shadowColor, int shadowAlpha,int shadowDy, int thumbAlpha) {
			textColor = color;
			textShadowColor = shadowColor;
			textShadowAlpha = shadowAlpha;
			textShadowDy = shadowDy;
			bitmapAlpha = thumbAlpha;
		}
		
		public String textColor() {
			return textColor;
		}
		public String textShadowColor() {
			return textShadowColor;
		}
		public int textShadowAlpha() {
			return textShadowAlpha;
		}
		public int dy() {
			return textShadowDy;
		}
		public int bitmapAlpha() {
			return bitmapAlpha;
		}
	}
	
	private void loadBitmap() {
	}
	
	private void finishLoadBitmap(){
		delegate.didFinishLoadBitmap();
	}
	
	public boolean boundsContainTouch(int x, int y) {
		boolean contain = frame.contains(x, y);
		return contain;
	}
	
	public Rect getFrame() {
		return frame;
	}

	public interface CalendarCellLoadBitmapListener {
		public void didFinishLoadBitmap();
	}

	public void setThumb(Bitmap th) {
		thumb = th;
	}
}
