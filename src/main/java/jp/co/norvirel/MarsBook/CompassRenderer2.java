/*
 * Draws a small bar compass into an off-screen bitmap sized from the view's longer side. Direction
 * letters slide sideways with the azimuth, a horizon line and an altitude scale run vertically,
 * and an optional sun dot and altitude indicator are drawn on top. render and updateIndicator
 * share the bitmap and indicatorBitmap fields. updateIndicator does nothing until render has made
 * a bitmap, and render draws whichever indicator was built last. Each method recycles the bitmap
 * it replaces, so a bitmap returned earlier must not be used again.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class CompassRenderer2 {
	public Bitmap bitmap;
	public Bitmap indicatorBitmap;
	public int width, height;
	public float textSize;
	/**
	 * render draws only row 1, taking indices 0..3 as E, S, W, N in clockwise order and stepping
	 * through them modulo 4.
	 */
	public String[][] labels;
	
	public CompassRenderer2(int width, int height) {
		bitmap = null;
		indicatorBitmap=null;
		textSize = 16.0f;
		this.width = width;
		this.height = height;	
		labels=new String[][]{{"東","南","西","北"},{"E","S","W","N"}};
	}
	
	//バーコンパスの描画
	public Bitmap render(float azimuth,float altitude,CoordMath.HorizonCoord sunPosition, boolean nightMode) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		boolean  tate=width<height;//タテ長かどうか
		// The longer side divided by 10; for example 1080x1920 gives baseSize 192 and a 192x153
		// bitmap.
		int baseSize=tate ? height/10 : width/10;
		
		bitmap = Bitmap.createBitmap(baseSize,(int)(baseSize*0.8f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		
		// For 192 this gives 76.8. The same value spaces the letters across the bitmap and sets
		// the altitude scale.
		float p=baseSize/2.5f;//方位90度分の幅
		float by=bitmap.getHeight()*6.0f/8.0f;//水平線のY座標
		
		if(nightMode){
         	bitmap.eraseColor(Color.argb(128,60,0,0));
        	paint.setColor(Color.rgb(100 , 0,0));
        }
        else{
        	bitmap.eraseColor(Color.argb(128,50 ,76,128));
        	paint.setColor(Color.rgb(0 , 180, 180));
        }
		
		if(indicatorBitmap!=null)
		{//高度指標
			int len=indicatorBitmap.getWidth();
			// The indicator is centred on the altitude's height above the horizon. With by 114.75,
			// p 76.8, altitude 45 and a 38 px indicator, this gives 114.75-38.4-19 = 57.35.
			float iy=by -p*altitude/90-indicatorBitmap.getHeight()/2;
			
			// A low or negative altitude can push the indicator below the bottom edge. In that
			// case a red bar at the bottom is drawn instead.
			if(iy<bitmap.getHeight()-2)
				canvas.drawBitmap(indicatorBitmap,baseSize/2-len/2, iy, paint);//表示
			else//範囲外のときは下端に横線を引く
			{
				Paint xPaint=new Paint();
				xPaint.setStrokeWidth(2);
				int r=6;
				xPaint.setColor(Color.rgb(120 , 0, 0));
				
				canvas.drawLine(baseSize/2-len/2, bitmap.getHeight()-r,baseSize/2+len/2, bitmap.getHeight()-r,xPaint);
			}
				
		}
		int q=baseSize/8/2;
		
		// The cross sits one p above the horizon, which is the height an altitude of 90 maps to.
		int h=(int)(by-p);
		canvas.drawLine(baseSize/2-q,h,baseSize/2+q,h,paint);
		canvas.drawLine(baseSize/2,h-q,baseSize/2,h+q,paint);//十字
		
		//水平線
		canvas.drawLine(0, by, baseSize, by, paint);//水平線
		
		float r0=(360-azimuth-90);
		
		while(r0>=360) r0-=360;
		while(r0<0   ) r0+=360;
		float fnx=r0/90.0f;//90度単位の方位
		int qnx =(int)fnx;//整数部分
		if(qnx<0) qnx=0;
		if(qnx>3) qnx=0;
		fnx=fnx-(int)fnx;//小数部
		
		int bl=(int)(7.3f*bitmap.getHeight()/8.0f);
		//東南西北4方向
		for(int qnx2=0; qnx2<4;qnx2++){//ずれた後の4方向
			int qnx3 =qnx+qnx2;
			if(qnx3>3)qnx3-=4;
			if(qnx3<0)qnx3+=4;
			float strw=paint.measureText(labels[1][qnx3])/2.0f;
			
			// Letters are spaced p apart and shifted left by the fractional part. For azimuth 45,
			// r0 is 225, so qnx is 2 and fnx is 0.5. W then falls at -p/4 and is clipped, and N
			// lands at 0.75p. Each letter is centred on its position by half its width.
			canvas.drawText(labels[1][qnx3], qnx2*p+p/4-p*fnx-strw, bl, paint);
		}

		//太陽の位置
		if(sunPosition.altitude>=-Math.PI/2){
			r0=(360-azimuth-90);
			while(r0>=360) r0-=360;
			while(r0<0   ) r0+=360;
			// The offset is in quarter turns, less the span from the left edge to the centre.
			// Because baseSize/2 is integer-divided, 192 gives 96/76.8 = 1.25.
			fnx=r0/90.0f-(baseSize/2)/p;
			
			if(fnx<0) fnx=4+fnx;
			
			// With azimuth 0, fnx is 3-1.25 = 1.75. A sun at pi (south) then gives 2-1.75+2 =
			// 2.25, so x = 2.25p, which is where S is drawn.
			float fxs=(float)(sunPosition.azimuth/(Math.PI*2)*4.0)-fnx+2.0f;//360度
			
			while(fxs<0)fxs+=4.0f;
			while(fxs>4.0f)fxs-=4.0f;
			
			float outnx=fxs*p;
			float outhy=by-(float)(sunPosition.altitude/(Math.PI/2)*p);
			paint.setAlpha(255);
			paint.setColor(Color.rgb(255, 60, 60));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(outnx,outhy,p/15,paint);
		}
	
		//枠
		if(nightMode)
		    paint.setColor(Color.argb(255, 128, 0, 0));
		else
			paint.setColor(Color.argb(255, 76, 102, 153));
		
		// The sun dot left the paint in FILL mode, so the frame needs STROKE set again.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(1,1,baseSize-2,bitmap.getHeight()-2,paint);//外枠
		
		return bitmap;
	}
	//バーコンパスの高度指標
	public void updateIndicator(float alt,boolean nightMode) {
		if (bitmap != null) {
			if (indicatorBitmap != null) {
				indicatorBitmap.recycle();
			}
		
			// The height uses the same scale as render, taken from the current bitmap width. A 192
			// px bitmap at alt 45 gives 38.
			int len=(int)(bitmap.getWidth()/2.5f*alt/90);
			
			//縦・横比率から算出
			int indicatorWidth=(int)((float)this.width*len/this.height);//縦横比
			
			Canvas canvas=null;
			boolean  tate=width<height;//タテ長かどうか
			int baseSize=tate ? height/10 : width/10;
			
			int indicatorSize=(int)(baseSize*0.15f);//X印の大きさ
			
			boolean useCanvas=false;
			// A negative or small altitude gives a size under 5. In that case a fixed X mark of
			// 15% of baseSize (28 for 192) is drawn instead.
			if(len<5||indicatorWidth<5){
				useCanvas=true;	
				len=indicatorSize;
				indicatorWidth=len;
			}
			
			indicatorBitmap=Bitmap.createBitmap(indicatorWidth,len, Bitmap.Config.ARGB_8888);
			
			if(useCanvas){//Bitmapが小さすぎるときはX表示にする
				indicatorBitmap.eraseColor(Color.argb(0,0,0,0));
				canvas=new Canvas(indicatorBitmap);
				Paint xPaint=new Paint();
				xPaint.setColor(Color.argb(255,128,0,0));
				xPaint.setStrokeWidth(2);
				canvas.drawLine(0,0,indicatorSize,indicatorSize,xPaint);
				canvas.drawLine(0,indicatorSize,indicatorSize,0,xPaint);	
			}
			else{//普通の高さ指標表示
				if(nightMode)
			 		indicatorBitmap.eraseColor(Color.argb(128,80, 0, 0));
			 	else
			 		indicatorBitmap.eraseColor(Color.argb(128,80, 102, 153));
			}
		}
	}
}
