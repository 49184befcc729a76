/*
 * Draws the month grid as one custom view and keeps the cell models it paints. init works out the
 * first and last grid dates so the grid covers whole weeks. initCells builds one CalendarCell per
 * day, keyed by yyyyMMdd, and then asks the delegate activity for photos in that range.
 * displayThumbnails later puts a scaled image into each matching cell. Touches and selectDate move
 * the selection and report the day key to the listener, which must be set before either happens.
 */
package com.garlavia.photocalendar.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarBody extends View implements CalendarCell.CalendarCellLoadBitmapListener  {
	
	CalendarActivity delegate;
	/**
	 * Cells of the current grid keyed by yyyyMMdd; replaced whole on each initCells.
	 */
	private Map<String,CalendarCell> constructedCells;
	private CalendarCell cells[] = null;
	Calendar cal = Calendar.getInstance();
	private Date today;
	private Date curMonth;
	
	/**
	 * First grid date: the Sunday on or before the first of the month.
	 */
	private Date startDay;
	/**
	 * The day after the last grid date.
	 */
	private Date endDate;
	private static final String BORDER_COLOR = "#565656";
	
	/**
	 * Width used to lay out cells; 480 until the activity's constructor or onMeasure sets it.
	 */
	int mWidth= 480;
	/**
	 * Grid height in pixels, set by initCells and read by the activity to size the holder.
	 */
	int mHeight= 0;
	int cellsize = 0;
	
	/**
	 * Cell with the white outline; initCells sets it to today's cell if today is in the grid,
	 * otherwise to the first day of the month.
	 */
	CalendarCell selectedCell=null;
	
	Rect todayBound;
	Rect selectedBound;
	
	private Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	private OnItemSelectedListener onItemSelectedListener;
	
	public CalendarBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This constructor has no delegate, so init's requestThumbnails call asks for no
		// thumbnails.
		init(null);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public CalendarBody(CalendarActivity context, int width) {
		super(context);
		delegate=context;
		mWidth = width;
	}
	
	/**
	 * Changes the passed Date itself to the first of its month before copying it.
	 */
	public void init(Date month) {
		if (month == null) {
			month = cal.getTime();
		}
		month.setDate(1);
		this.setMinimumHeight(180);
        curMonth = new Date(month.getYear(), month.getMonth(), month.getDate());
        startDay = new Date(curMonth.getTime());
        today = cal.getTime();
        
        Date tmp = new Date(curMonth.getTime());
        // Leading cells from the previous month: the weekday of the first, where 0 is Sunday.
        int firstOrder = curMonth.getDay();
        tmp.setMonth(curMonth.getMonth()+1);
        int nextOrder = tmp.getDay();
        // Trailing cells fill the last week: none if next month starts on Sunday, else 7 minus its
        // weekday.
        if(nextOrder == 0) {
        	nextOrder = 0;
        } else {
        	nextOrder = 7-nextOrder;
        }
        tmp.setDate(tmp.getDate()-1);
        endDate = new Date(tmp.getTime());
        int totalDaysOfMonth = tmp.getDate();
        // The sum is a whole number of weeks: a 31-day month starting Wednesday has 3 leading
        // cells, next month starts on (3+31)%7 = 6, so 1 trailing cell, 35 cells in all.
        int totalCellNum = firstOrder+nextOrder+totalDaysOfMonth;
        startDay.setDate(curMonth.getDate() - firstOrder);
        // Moves endDate from the last of the month past the trailing cells to the day after the
        // last cell.
        endDate.setDate(endDate.getDate() + nextOrder+1);
        Log.i("totalCellNum", ""+totalCellNum);
        
        this.initCells(totalCellNum);
		this.invalidate();
	}
	
	public void initCells(int cellNums) {
		int width = mWidth;
		// 7 column
		cellsize = (int) Math.ceil(width/7.0);
		// cellNums is a multiple of 7, so the integer division is exact.
		int weekNum = (int) Math.ceil(cellNums/7);
		// Rows start at y=1 and the last bottom edge sits at cellsize*weekNum+1, so two extra
		// pixels hold it; five rows of 69 give 347.
		mHeight = cellsize*weekNum+2;
		Log.i("mHeight",""+mHeight);
		this.setMeasuredDimension(width, mHeight);
		this.setMinimumHeight(mHeight);
		
		if(constructedCells!=null) {
			constructedCells = null;
		}
		constructedCells = new HashMap<String,CalendarCell>();
		int idx=0;
		// tmp starts one day early because each cell advances it before use, so the first cell
		// gets startDay.
		Date tmp = new Date(startDay.getTime());
		tmp.setDate(tmp.getDate()-1);
		todayBound = null;
		selectedBound = null;
		selectedCell  = null;
		int firstDayIdx = -1;
		boolean catched = false;
		for(int i=0; i<weekNum; i++){
			for(int j=0; j<7; j++){
            	int extra=0;
            	// Columns other than the last end one pixel short, leaving room for the right
            	// border each cell draws; rows share their bottom line with the next row's top.
            	if(j!=6){
            		extra=-1;
            	}
				Rect frame = new Rect((cellsize*j),(cellsize*i)+1,(cellsize*j)+cellsize+extra,(cellsize*i)+cellsize+1);
				
				tmp.setDate(tmp.getDate()+1);
				Date cellDate = new Date(tmp.getTime());
				
				boolean isToday = false;
				if(tmp.getYear() == today.getYear() &&
						tmp.getMonth() == today.getMonth() &&
						tmp.getDate() == today.getDate()) {
					isToday = true;
				}
				boolean isLastDayOfWeek = false;
				if(j == 6)
					isLastDayOfWeek = true;
				boolean isThisMonth = false;
				if(cellDate.getMonth() == curMonth.getMonth()) {
					isThisMonth = true;
					if(firstDayIdx < 0) {
						firstDayIdx = idx;
						catched = true;
					}
				}
				CalendarCell cell = new CalendarCell(this
						, frame, cellDate,isToday,isThisMonth,isLastDayOfWeek);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String key = sdf.format(cellDate);
				cell.dateStr= key;
				constructedCells.put(key, cell);
				// Only the first in-month cell becomes the default selection; a later today cell
				// replaces it.
				if(catched) {
					catched = false;
					selectedCell = cell;
					
				}
				if(isToday) {
					todayBound = frame;
					selectedBound = frame;
					cell.setSelected(true);
					selectedCell = cell;
				}
				idx++;
			}
		}
		// Runs after the cells exist, since the response can put images into them at once.
		requestThumbnails();
	}
	
	 @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // The height result is never used, since mHeight is always set.
		 int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		 int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		 int hSpecSize = 0;
		 
		 switch (hSpecMode) {

	        case MeasureSpec.AT_MOST:
	        case MeasureSpec.UNSPECIFIED:
	          hSpecSize = mHeight;
	          break;

	        case MeasureSpec.EXACTLY:
	          hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
	          break;
	        }
		 	
        int wSpecSize = 0;

        switch (wSpecMode) {
	        case MeasureSpec.AT_MOST:
	          wSpecSize = 480;
	          break;

	        case MeasureSpec.UNSPECIFIED:
	          wSpecSize = widthMeasureSpec;
	          break;

	        case MeasureSpec.EXACTLY:
	          wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
	          break;
        }

        Log.w("log","onMeasure("+widthMeasureSpec+","+heightMeasureSpec+")");

        this.setMeasuredDimension(wSpecSize, mHeight);
        mWidth = wSpecSize;
      }

	@Override
	protected void onDraw(Canvas canvas) {
		// The top border at y=0 sits above the first row, which starts at y=1.
		mPaint.setColor(Color.parseColor(BORDER_COLOR));
		canvas.drawLine(0,0, mWidth,0, mPaint);
		
		if(constructedCells != null) {
			for(CalendarCell cell:constructedCells.values()) {
				if(cell != null) {
					cell.draw(canvas);
				}
			}
		}
		
		//draw selected and today
		
        mPaint.setStrokeWidth(2);
        mPaint.setAlpha(0xff);
        
        if(todayBound != null) {
        	mPaint.setColor(Color.BLACK);
        	drawRect(canvas, todayBound);
        }
        
        // Drawn after today's outline, so white shows when today is the selected cell.
        if(selectedCell != null) {
        	mPaint.setColor(Color.WHITE);
        	drawRect(canvas, selectedCell.getFrame());
        }
        
        mPaint.setStrokeWidth(0);
        
	}

	@Override
	public void didFinishLoadBitmap() {
		this.invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Rect.contains leaves out the right and bottom edges, so a point on a shared edge hits at
		// most one cell, and every other cell is deselected; a touch outside all cells deselects
		// them all but leaves selectedCell as it was.
		for(CalendarCell cell:constructedCells.values()) {
			if(cell != null) {
				boolean selected = cell.boundsContainTouch((int)event.getX(), (int)event.getY());
				cell.setSelected(selected);
				if(selected) {
					selectedCell = cell;
					onItemSelectedListener.onSelected(cell.dateStr);
				}
			}
		}
		this.invalidate();
	
		return super.onTouchEvent(event);
	}
	
	private void drawRect(Canvas canvas, Rect frame) {
		canvas.drawLine(frame.left,frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawLine(frame.left,frame.top, frame.right, frame.top, mPaint);
		
		canvas.drawLine(frame.right,frame.top, frame.right, frame.bottom, mPaint);
		canvas.drawLine(frame.left,frame.bottom, frame.right, frame.bottom, mPaint);
	}
	
	//For CalendarActivity
	public void displayThumbnails(Map<String,ArrayList<Thumbnail>>  dateGroup) {
		for(String key:dateGroup.keySet()) {
			// Only the first photo of each day is shown; its id picks the store's micro thumbnail.
			String id = dateGroup.get(key).get(0).getId();
			Bitmap bitmap = getBitmap(id);
			if(bitmap !=null) {
				Bitmap thmb = getResizedBitmap(bitmap,cellsize,cellsize);
				CalendarCell cell = constructedCells.get(key);
				// Days outside the current grid have no cell and are skipped.
				if(cell!=null) {
					cell.setThumb(thmb);
				}
			}
		}
		
	}
	
	public void requestThumbnails() {
		if(delegate != null)
			delegate.requestThumbnails(startDay, endDate);
	}
	
	
	class ThumbnailDisplayer implements Runnable {
		CalendarCell mCell;
		Bitmap mThumb;
		
    	public ThumbnailDisplayer(CalendarCell cell, Bitmap thumb) {
    		mCell=cell;
    		mThumb=thumb;
    	}
    	public void run() {
    		mCell.setThumb(mThumb);
    	}
	}

	/**
	 * Does the same mapping as displayThumbnails, but posts each setThumb to the UI thread through
	 * ThumbnailDisplayer.
	 */
	class ThumbnailMapper implements Runnable {
		Map<String,ArrayList<Thumbnail>> mThumbs;
		Map<String,CalendarCell> mCells;
    	public ThumbnailMapper(Map<String, ArrayList<Thumbnail>>  thumbs, Map<String, CalendarCell>  cells) {
    		mThumbs=thumbs;
    		mCells=cells;
    	}
    	public void run() {
    		for(String key:mThumbs.keySet()) {
    			String id = mThumbs.get(key).get(0).getId();
    			Bitmap bitmap = getBitmap(id);
    			if(bitmap !=null) {
    				Bitmap thmb = getResizedBitmap(bitmap,cellsize,cellsize);
    				CalendarCell cell = constructedCells.get(key);
    				if(cell!=null) {
    					delegate.runOnUiThread(new ThumbnailDisplayer(cell, thmb));
    				}
    			}
    		}
    		CalendarBody.this.invalidate();
    		
    	}
	}
	
	public interface CalendarActivityDelegate {
		public void requestThumbnails(Date startDate, Date endDate);
	}
	
	private Bitmap getBitmap(String idStr) {
		ContentResolver crThumb = delegate.getContentResolver();
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
		
		long id = Long.parseLong(idStr);
		
		// MICRO_KIND asks for the store's smallest thumbnail; a null result is skipped by both
		// callers.
		Bitmap curThumb = MediaStore.Images.Thumbnails.getThumbnail(crThumb, id, MediaStore.Images.Thumbnails.MICRO_KIND, options);  
		return curThumb;
	}
	
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Scales each axis on its own to fill the square cell: a 96 by 96 bitmap at cellsize 69
		// scales by 0.71875 each way.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	
	public interface OnItemSelectedListener {
		void onSelected(String dateStr);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}
	
	/**
	 * Reports the selectedCell set by initCells (today's cell or the month's first day) without
	 * changing any selection state.
	 */
	public void selectFirstDayOfMonth() {
		if(selectedCell!=null) {
			onItemSelectedListener.onSelected(selectedCell.dateStr);
			Log.i("select str", selectedCell.dateStr);
		}
	}
	
	public void selectDate(String date) {
		Log.i("select Date", date);
		
		if(date != null) {
			CalendarCell cell = constructedCells.get(date);
			if(cell!=null) {
				// Clears the old cell's status so only one cell looks selected.
				if(selectedCell != null)
					selectedCell.setSelected(false);
				cell.setSelected(true);
				selectedCell = cell;
				onItemSelectedListener.onSelected(cell.dateStr);
				this.invalidate();
			}
		}
	}

}
