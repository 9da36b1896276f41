/*
 * A custom View that records a signature as straight line segments, taken either from touch events
 * or from points passed to drawSignFromPrt. Segments go into a flat float array that onDraw hands
 * to Canvas.drawLines; while the array is empty, onDraw shows centred prompt text instead.
 * get_PrtSignData captures the view's drawing cache and converts it through ImageManager into
 * 128x64 print data. An optional Handler is sent a message on touch down and up. Call
 * MCT_set_SignPad before the first empty draw, because the prompt text and its size come from
 * there.
 */
package com.dranerio.mct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.dranerio.util.common.GlobalAppDef;
import com.dranerio.util.image.ImageManager;

public class MCT_SignPad extends View implements OnTouchListener {

	/**
	 * Each segment takes four consecutive floats (x1, y1, x2, y2), so the buffer holds at most
	 * 10000 / 4 = 2500 segments.
	 */
	private float[] mPoint_XY = new float[1000*10];
	private final int PNT_MAX_SIZE = 1000*10;						// 포인트카운트 최대값

	/**
	 * Next free index in mPoint_XY and the float count given to drawLines; it only ever grows by
	 * four, so it stays a multiple of four.
	 */
	private int mCountArray = 0;
	private int mStrokeWidth = 0;
	/**
	 * Segment count; onDraw, isSignPrint and get_PrtSignData use it only to tell an empty pad from
	 * a drawn one.
	 */
	private int mPointCount = 0;
	
	/**
	 * mX1/mY1 and mX2/mY2 hold the previous and current point of the stroke in progress; each new
	 * segment runs from the old current point to the new one.
	 */
	private float mX1 = 0;
	private float mX2 = 0;
	private float mY1 = 0;
	private float mY2 = 0;
	
	private float mPosX = 0;
	private float mPosY = 0;
	
	private Bitmap mBitmapSign;
	private Paint mPaint;
	private String mText;
	private int mTextSize;
	private int mWidth;
	private int mHeight;
	private int mLineColor;
	private int mBackgroundColor;
	private int mTextColor;
	private int mMarginLeft;
	private int mMarginTop;
	private Handler mHandler;
	
	/**
	 * Output size passed to ImageManager.makeBitmapImage when building print data.
	 */
	private final int SIZE_X = 128;
	private final int SIZE_Y = 64;
	
	/**
	 * Last converted signature; it is left unchanged when get_PrtSignData returns null and is not
	 * cleared by init_sign.
	 */
	public byte[] mSignRawData;
	
	public MCT_SignPad(Context context) {
		super(context);
		
		this.setOnTouchListener(this);
		
		mBitmapSign = null;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mLineColor = Color.WHITE;
		mBackgroundColor = Color.BLACK;
		
		init_sign();
	}
	
	public MCT_SignPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setOnTouchListener(this);
		
		mBitmapSign = null;
		mPaint = new Paint();
		mLineColor = Color.WHITE;
		mTextColor = Color.WHITE;
		mBackgroundColor = Color.BLACK;
		
		mMarginLeft = 0;
		mMarginTop = 0;
		
		init_sign();
	}
	
	/**
	 * Width and height only position the prompt text in onDraw and do not resize the view; stroke
	 * width and colours are reapplied on every draw.
	 */
	public void MCT_set_SignPad(int width, int height, int stroke, int backColor, int lineColor, int textColor, String text, int textSize) {
		mStrokeWidth = stroke;
		mPaint.setStrokeWidth(mStrokeWidth);
		
		mLineColor = lineColor;
		mPaint.setColor(mLineColor);
		
		mBackgroundColor = backColor;
		mTextColor = textColor;
		
		mText = text;
		mTextSize = textSize;
		mWidth = width;
		mHeight = height;
	}
	
	public void set_handler(Handler h) {
		mHandler = h;
	}
	
	/**
	 * Events are handled only while a four-float segment still fits (mCountArray <= 9996);
	 * otherwise false is returned and nothing is recorded.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int event_action = 0;
		boolean ret = false;
		
		event_action = event.getAction();
		if (GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Touch getAction : "+event_action);

		// each stroke segment takes four array slots
		if( mCountArray <= (PNT_MAX_SIZE - 4) )
		{
			mPosX = event.getX();
			mPosY = event.getY();
			
			// One message is prepared per event, but it is sent only on DOWN or UP, and only when
			// a handler is set.
			Message msg = Message.obtain();
			if(mHandler != null) {
				msg.what = GlobalAppDef.MH_SIGN_TOUCH_EVENT;
				msg.arg1 = 0;
			}
			switch (event_action) 
			{
				// Both points collapse onto the press position, so the first MOVE draws from
				// there; a tap without movement stores no segment.
				case MotionEvent.ACTION_DOWN:
					mX1 = mPosX;
					mX2 = mPosX;
					mY1 = mPosY;
					mY2 = mPosY;
					
					if(mHandler != null) {
						mHandler.sendMessage(msg);
					}
					break;
					
				// Example: a down at (10,20) followed by a move to (15,22) stores 10,20,15,22 and
				// raises mCountArray to 4. Only the event's latest position is read.
				case MotionEvent.ACTION_MOVE:
					mX1 = mX2;
					mY1 = mY2;
					mX2 = mPosX;
					mY2 = mPosY;
					mPoint_XY[mCountArray++] = mX1;
					mPoint_XY[mCountArray++] = mY1;
					mPoint_XY[mCountArray++] = mX2;
					mPoint_XY[mCountArray++] = mY2;
					mPointCount++;
					break;
					
				case MotionEvent.ACTION_UP:
					if(mHandler != null) {
						mHandler.sendMessage(msg);
					}
					break;
					
				case MotionEvent.ACTION_CANCEL:
					break;
					
				default : 
					break;
			}
			
			try
			{
				v.invalidate();
			}
			catch (Exception e) 
			{
				if (GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", e.toString());
			}
			
			// Returning true consumes the touch, so the later MOVE and UP events of the gesture
			// still reach this listener.
			ret = true;
		}
		
		return ret;
	}
	
 
	/**
	 * iss 0 starts a new stroke at (x,y) and any other value extends it by one segment; no handler
	 * message is sent, and once the buffer is full the call does nothing.
	 */
	public void drawSignFromPrt(int iss, int x, int y) {
		// each stroke segment takes four array slots
		if( mCountArray <= (PNT_MAX_SIZE - 4) )
		{
			if(iss == 0 ){
				mX1 = x; mX2 = x; mY1 = y; mY2 = y;
			}else{
				mX1 = mX2;
				mY1 = mY2;
				mX2 = x;
				mY2 = y;
				mPoint_XY[mCountArray++] = mX1;
				mPoint_XY[mCountArray++] = mY1;
				mPoint_XY[mCountArray++] = mX2;
				mPoint_XY[mCountArray++] = mY2;
				mPointCount++;
				if (GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", "Point Count : "+mPointCount);
			}
			
			try
			{
				invalidate();
			}
			catch (Exception e) 
			{
				if (GlobalAppDef.LOG.equals("DEBUG")) Log.e("MCT", e.toString());
			}
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mBackgroundColor);
		
		if (mPointCount > 0) {
			mPaint.setColor(mLineColor);
			mPaint.setStrokeWidth(mStrokeWidth);
			mPaint.setStyle(Paint.Style.STROKE);
			// drawLines takes a float count, so mCountArray floats render as mCountArray / 4
			// segments.
			canvas.drawLines(mPoint_XY, 0, mCountArray, mPaint);
		}
		else
		{
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setAntiAlias(true);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextAlign(Paint.Align.CENTER);
			
			// Integer division happens before the conversion to float: a width of 301 with margin
			// 0 gives 150, not 150.5.
			float x = (mWidth + mMarginLeft) / 2;
			float y = (mHeight + mMarginTop) / 2;
			
			if (GlobalAppDef.LOG.equals("DEBUG")){
				Log.e("MCT", "============"+x); // debug
				Log.e("MCT", "============"+y); // debug
			}
			canvas.drawText(mText, x, y, mPaint);
		}

		super.onDraw(canvas);
	}
	
	
	public boolean isSignPrint() {
		if(mPointCount == 0)
			return false;
			
		return true;
	}
	
	public byte[] get_PrtSignData() {
		
		invalidate();
			
		if(mPointCount == 0)
			return null;
		else {
			
			setDrawingCacheEnabled(true);
			// The cache is copied into a new bitmap, which is recycled once converted, so the
			// caller receives only bytes.
			mBitmapSign = Bitmap.createBitmap(getDrawingCache());
			
			ImageManager mImage = new ImageManager();
			mSignRawData = mImage.makeBitmapImage(mBitmapSign, mBackgroundColor, SIZE_X, SIZE_Y);				
			mBitmapSign.recycle();
		}
		
		return mSignRawData;
	}
	
	/**
	 * Unlike get_PrtSignData, this captures even an empty pad and does not recycle the copy; the
	 * next capture overwrites the mBitmapSign reference.
	 */
	public Bitmap get_bitmapSignData() {
		setDrawingCacheEnabled(true);
		mBitmapSign = Bitmap.createBitmap(getDrawingCache());
		
		return mBitmapSign;
	}
	/**
	 * Resetting the counters is enough to clear the pad, because onDraw reads only the first
	 * mCountArray floats and old values are overwritten as new segments arrive.
	 */
	public void init_sign() {
		
		mCountArray = 0;
		mPointCount = 0;
		
		invalidate();
	}
}
