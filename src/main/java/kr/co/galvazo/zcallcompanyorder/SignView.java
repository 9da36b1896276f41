/*
 * Records a handwritten signature as touch points and paints it as line segments; it can also
 * render the same strokes offscreen and pack them into a one-bit-per-pixel byte array.
 * onTouchEvent appends each down or move position to points and a matching flag to sign_iss, so
 * the two lists stay index-aligned. onDraw and drawBitmap share the same stroke logic, getBytes
 * draws through drawBitmap, and DrawClear empties both lists.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SignView extends View {

	public static final int SIGN_COLOR = Color.BLACK;
	private static final int BACK_COLOR = 0xFFE0E0E0;
	private Paint paint;  
	private List<Point> points; 
	/**
	 * 0 marks a touch-down point and 1 a move point, one entry per point.
	 */
	private ArrayList<Integer> sign_iss;
	
	public SignView(Context context) {
		super(context);
		init();
	}

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		points = new ArrayList<Point>();
		paint = new Paint();
		paint.setColor(SIGN_COLOR);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		sign_iss = new ArrayList<Integer>();
	}
	
	/**
	 * Draws at srcWidth by srcHeight in view coordinates, then scales to dstWidth by dstHeight
	 * with filtering. Any pixel not exactly BACK_COLOR counts as ink, including antialiased and
	 * filtered edges. The result is dstWidth*dstHeight/8 bytes, so 16 by 8 gives 16.
	 */
	byte[] getBytes(int bmp_sign, int srcWidth, int srcHeight, int dstWidth, int dstHeight){
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawBitmap(canvas);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		bitmap.recycle();
		final int pixelsCount = dstWidth * dstHeight;
		final int[] pixels = new int[pixelsCount];
		scaledBitmap.getPixels(pixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
		scaledBitmap.recycle();
		
		// Integer division drops up to seven trailing pixels when the pixel count is not a
		// multiple of 8.
		byte[] bytes = new byte[pixelsCount / 8]; 
		if(bmp_sign == 0) {
			// 8 consecutive pixels per byte, first pixel in the most significant bit
			for(int i = 0; i < bytes.length; i++) {
				bytes[i] =  (byte)(
					(( (pixels[0 + i * 8] == BACK_COLOR) ? 0 : 1) << 7) |
					(( (pixels[1 + i * 8] == BACK_COLOR) ? 0 : 1) << 6) |
					(( (pixels[2 + i * 8] == BACK_COLOR) ? 0 : 1) << 5) |
					(( (pixels[3 + i * 8] == BACK_COLOR) ? 0 : 1) << 4) |
					(( (pixels[4 + i * 8] == BACK_COLOR) ? 0 : 1) << 3) |
					(( (pixels[5 + i * 8] == BACK_COLOR) ? 0 : 1) << 2) |
					(( (pixels[6 + i * 8] == BACK_COLOR) ? 0 : 1) << 1) |
					(( (pixels[7 + i * 8] == BACK_COLOR) ? 0 : 1) << 0));	
			}
			
			return bytes;
		}
		else {
			// bands of 8 rows: each byte holds one column of 8 vertical pixels, top pixel in the least significant bit
			byte[] tmpChar = new byte[1];
			tmpChar[0] = 1;
			int wSignX, wSignY;
			// dstHeight must be a multiple of 8 for the band index to stay inside bytes. With
			// dstWidth 16 and dstHeight 16, pixel (3, 10) sets bit 2 of byte 3 + 1*16 = 19.
			for (wSignX = 0; wSignX < dstWidth; wSignX++) {
				for (wSignY = 0; wSignY < dstHeight; wSignY++) {
					if (pixels[wSignX + wSignY * dstWidth] == BACK_COLOR)
						;
					else {
						tmpChar[0] = 1;
						tmpChar[0] <<= (wSignY % 8);
						bytes[wSignX + (wSignY / 8) * dstWidth] |=  tmpChar[0];
					}
				}
			}

			return bytes;
		}
	}
	
	public void drawBitmap(Canvas canvas) {
		canvas.drawColor(BACK_COLOR);
		int check = 0;
		// The loop starts at 1 because each segment needs a previous point. For the sequence down,
		// move, move, down, move, it draws p0-p1 and p1-p2, then only a dot at p4.
		for (int i = 1; i < points.size(); i++) {
			// A touch down is not joined to the previous stroke; the following move draws only a
			// zero-length segment at its own point.
			if(sign_iss.get(i) == 0) {
				check += 1;
			}
			else if(check > 0) {
				canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i).x ,points.get(i).y, paint);
				check = 0;
			}
			else {
				canvas.drawLine(points.get(i-1).x, points.get(i-1).y, points.get(i).x ,points.get(i).y, paint);
				check = 0;
			}
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(BACK_COLOR);
		int check = 0;
		for (int i = 1; i < points.size(); i++) {
			if(sign_iss.get(i) == 0) {
				check += 1;
			}
			else if(check > 0) {
				canvas.drawLine(points.get(i).x, points.get(i).y, points.get(i).x ,points.get(i).y, paint);
				check = 0;
			}
			else {
				canvas.drawLine(points.get(i-1).x, points.get(i-1).y, points.get(i).x ,points.get(i).y, paint);
				check = 0;
			}
		}
	}

	/**
	 * Clears both lists together so they stay aligned, then repaints just the background.
	 */
	public void DrawClear() {
		points.clear();
		sign_iss.clear();
		this.invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on ACTION_DOWN keeps the following move events coming to this view, but
		// nothing is repainted until the first move. Actions are compared unmasked, so ACTION_UP
		// and second-finger events return false and record nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			sign_iss.add(0);
			points.add(new Point((int) event.getX(), (int)event.getY()));
			return true;
		} 
		else if (event.getAction()  == MotionEvent.ACTION_MOVE) {
			sign_iss.add(1);
			points.add(new Point((int) event.getX(), (int)event.getY()));
			invalidate();
			return true;
		}
		return false;
	}
}
