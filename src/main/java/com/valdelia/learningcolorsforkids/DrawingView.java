/*
 * A finger-painting view that builds each stroke as a smoothed path while the finger is down and
 * stamps it into an off-screen bitmap when the finger lifts. onSizeChanged must run before any
 * clear or touch, because it creates the bitmap and the canvas that those methods draw into.
 * onDraw paints the bitmap first, then the live path, then an eraser ring while touching in eraser
 * mode, and finally the overlay outline on top. Pen width, color and eraser mode are read from
 * AppConfig at each touch-down, and the touch position and view size are written back to
 * AppConfig.
 */
package com.valdelia.learningcolorsforkids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {
		
	private Paint bitmapPaint;
	private Paint strokePaint;
	private Paint circlePaint;
	
	private Path path;
	private Canvas canvas;
	/**
	 * Holds every committed stroke. It is created at the first size change and kept through later
	 * ones, so it keeps its first size.
	 */
	public Bitmap bitmap;
	/**
	 * Drawn last and centered vertically, so the outline stays above the strokes; null means no
	 * outline.
	 */
	public Bitmap overlayBitmap;
	public Bitmap pageBitmap;
	private boolean drawing = false;
	
	private float lastX, lastY;
	int mode = 0;
	MainActivity activity;
		
	public DrawingView(Context context){		
		super(context);				
		
		activity = (MainActivity)context;
		initPaints();
	}
	
	private void initPaints(){			
		path = new Path();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);		
		PathEffect pe = new CornerPathEffect(10);
		strokePaint.setPathEffect(pe);
				
		bitmapPaint = new Paint(Paint.DITHER_FLAG);		
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.BLACK);	
	}

	public void clearCanvas(){
		// CLEAR mode resets pixels to transparent instead of painting over them, which empties the
		// bitmap completely.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}
	
	public void clearOverlay(){
		// Dropping the reference removes the outline from the next onDraw, and the committed
		// strokes are wiped as well.
		overlayBitmap = null;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}
	
	// shows pageBitmap as the outline over a cleared drawing
	public void loadPage(){
		overlayBitmap = pageBitmap;
		clearCanvas();
	}
	
	/**
	 * The drawing cache holds what onDraw rendered, so it includes the overlay and any live path
	 * as well as the bitmap.
	 */
	public Bitmap getImage(){	   
	   this.setDrawingCacheEnabled(true);
	   return this.getDrawingCache();
	}
	
	@Override
	public void onDraw(Canvas canvas){		
		super.onDraw(canvas);		
		canvas.drawBitmap( bitmap, 0, 0, bitmapPaint);
		canvas.drawPath( path, strokePaint);
		
		if(AppConfig.eraserMode){
			if(drawing){
				// A black circle with a white circle of 0.9 times its radius on top leaves a thin
				// ring; for example, eraserHalfSize 20 gives an 18 inner radius.
				circlePaint.setColor(Color.BLACK);
				canvas.drawCircle(AppConfig.touchX, AppConfig.touchY, AppConfig.eraserHalfSize, circlePaint);
				circlePaint.setColor(Color.WHITE);
				canvas.drawCircle(AppConfig.touchX, AppConfig.touchY, (float) (AppConfig.eraserHalfSize*0.9), circlePaint);
			}			
		}
		
		if(overlayBitmap != null)
			canvas.drawBitmap(overlayBitmap, 0, (AppConfig.viewHeight-overlayBitmap.getHeight())/2, bitmapPaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);		
		
		// Only the first size creates the bitmap, so strokes survive later resizes, but any area
		// beyond the first size has no backing pixels.
		if(bitmap == null){
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		
		AppConfig.viewWidth = w;
		AppConfig.viewHeight = h;
		
		Log.i("drawingView width - height", w+"----"+h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		
		AppConfig.touchX = x;
		AppConfig.touchY = y;
		
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			strokePaint.setStrokeWidth(AppConfig.penSize);
			// The eraser paints opaque white rather than clearing pixels.
			strokePaint.setColor(AppConfig.eraserMode ? Color.WHITE : AppConfig.selectedColor); 		  
		    path.moveTo(x, y);		    
		    lastX = x;
		    lastY = y;
		    drawing = true;
			break;
		case MotionEvent.ACTION_MOVE:		
			float dx = Math.abs(x - lastX);
		    float dy = Math.abs(y - lastY);
		    if(dx >= 0 || dy >= 0){
		    	// The curve uses the last point as its control and ends at the midpoint between
		    	// the last and current points, which rounds corners between touch samples. For
		    	// example, last (0,0) and now (10,4) curves to (5,2).
		    	path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
		    	lastX = x;
		        lastY = y;
		    }
			break;	
		case MotionEvent.ACTION_UP:
			// On lift the path is closed out at the last point and stamped into the bitmap, then
			// reset so that onDraw stops drawing it as a live stroke.
			path.lineTo(lastX, lastY);
			canvas.drawPath(path, strokePaint);
			path.reset();
			drawing = false;
			break;
		default:
			// Other actions are not consumed and do not trigger a redraw.
			return false;
		}
		
		invalidate();
		return true;
	}
}
