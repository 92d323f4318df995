/*
 * A custom View that draws a three-by-three grid of touch targets and records the order in which a
 * finger crosses them. Touch events go to setClickPoint, which marks a hit cell, adds its centre
 * to pointList and its number to index. onDraw then draws the connecting lines, the direction
 * arrows and the cell bitmaps from that state. Layout passes go through initParams into initData,
 * which rebuilds every cell from the bitmap sizes, so initBitmap has to run in the constructors
 * first. When the finger lifts, fewer than four cells gives the error style; otherwise the
 * listener's checkPicPwd is called, and callers can read getIndex() and call pwdError().
 */
package com.priremex.applock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.priremex.applock.bean.PicPwdBean;
import com.priremex.applock.util.MakeVibrate;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;

public class PicPwdView extends View {
	
	
	// 九个点的信息列表（位置、范围、状态）
	private ArrayList<PicPwdBean> list = new ArrayList<PicPwdBean>();
	// 画图用到的点的里列表，这里要求按顺序第一个按的点为起始点，依次添加进去
	private ArrayList<Point> pointList = new ArrayList<Point>();
	// 下面两个对应的，index为当前成功添加到pointlist中点的序号
	private ArrayList<Integer> index = new ArrayList<Integer>();
	// 画笔----画线或者圆形都用同一个画笔
	private Paint line = new Paint();
	// 终止点----按住移动时没有在点上松开手指要画的终点
	private Point stopPoint = new Point();
	// 方向箭头高度的一半（画方向的线用）
	private int arrowHalfHeight ;
	// 点宽度的一半，用作线宽
	private int circleInWidth; 
	/**
	 * Gap between neighbouring cells. initParams sets it from the width so that three images and
	 * two gaps fill it: a width of 300 with 80px images gives (300-240)/2 = 30.
	 */
	private int spaceX ,spaceY;
	
	/**
	 * onTouchEvent calls this without a null check when a gesture of four or more cells ends, so
	 * it must be set before then.
	 */
	private PicPwdListener ppl;
	// 按未点中的点
	private Bitmap normal;
	// 密码错误时点所显示的
	private Bitmap error;
	// 选中时所显示的
	private Bitmap right;
	// 正确时的方向箭头
	private Bitmap dirRight;
	// 错误时的方向箭头
	private Bitmap dirError;
	/**
	 * Decides whether drawPattern uses dirRight or dirError arrows. initData sets it back to true;
	 * pwdError and a too-short gesture set it to false.
	 */
	private boolean isRightPwd = true;
	/**
	 * When false, onTouchEvent ignores the gesture but still returns true, so the touches are
	 * consumed anyway.
	 */
	private boolean canTouch = true;
	/**
	 * When false, drawPattern sets the line paint's alpha to 0 and skips the arrows, so only the
	 * cells stay visible.
	 */
	private boolean pathvisi = true;
	private boolean vibrate;
	private int heightY = 4;//未使用
	/**
	 * Scale of the optional icon relative to the point bitmap: a 40x40 point gives an 88x88 icon
	 * (40 * 2.2).
	 */
	private static final float ICON_TIME_POINT = 2.2f;

    private boolean mPointEnable = true;//是否绘制点

	/**
	 * When set, only the cell that was hit directly vibrates; a middle cell filled in
	 * automatically does not.
	 */
	public void setVibrate(boolean vibrate){//设置震动
		this.vibrate = vibrate;
	}
	
	public void setPpl(PicPwdListener ppl) {
		this.ppl = ppl;
	}
	
	public PicPwdView(Context context) {
		super(context);
		initBitmap();
	}
	
	public PicPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmap();
	}
	
	/**
	 * Returns the field itself, not a copy. Its contents hold cell numbers 0-8 in selection order
	 * and are cleared by the next initData, which runs on every ACTION_DOWN and every layout pass.
	 */
	public ArrayList<Integer> getIndex() {
		return index;
	}
	
	public void setHeight(int heightY){
		this.heightY = heightY;
	}
	public void setPath(boolean isVisi){//设置方向线可见
		pathvisi = isVisi;
	}

	// 画错的
	public void pwdError() {
		line.setColor(getResources().getColor(R.color.password_line_error));
		
		// 把现有圆都设置为出错样式
		isRightPwd = false;
		// Moving stopPoint onto the last centre makes the trailing line zero length, so the
		// segment that followed the finger disappears. isRightPwd = false switches the arrows to
		// dirError.
		int size = pointList.size();
		if (size > 0) {
			//增加终点
			stopPoint.set(pointList.get(size-1).x,pointList.get(size-1).y);
			invalidate();
		}
		for (int i = 0; i < list.size(); i++) {
			PicPwdBean ppb = list.get(i);
			if (ppb.isClicked()) {
				ppb.setPic(error);
			}
		}
		invalidate();
	}
	
	// 设置是否可以画线
	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}
	
	
	// 画内存图的网格
	public Bitmap getBitmap() throws OutOfMemoryError, Exception {
		// 需要知道图片大小
		normal = BitmapFactory.decodeResource(getResources(),
				R.drawable.ctemp);
		
		// 初始化
		onSizeChanged(300, 300, 0, 0);
		
		// The grid is laid out for 300x300 after normal is swapped for the ctemp image. normal
		// keeps that image afterwards, so later layouts size the cells from it.
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);
		
		Canvas c = new Canvas(b);
		// 背景色为黑色
		c.drawColor(Color.BLACK);

		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		// 字体大小
		textPaint.setTextSize(25);
		// 抗锯齿
		textPaint.setAntiAlias(true);
		// 字体有关的属性控制
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// 字体高度
		float textHeight = fm.bottom - fm.ascent;
		
		// Each cell is labelled with its list position 0-8. The text is centred horizontally by
		// shifting it left half its width; the baseline sits textHeight/4 below the centre, for
		// example 7px for a height of 28.
		for (int i = 0 ; i < list.size(); i ++) {
			float textWidth = textPaint.measureText(String.valueOf(i));
			PicPwdBean ppb = list.get(i);
			// 画图
			c.drawBitmap(ppb.getPic(), ppb.getPointStartX(), ppb.getPointStartY(), null);
			// 数字居中，两边都除以2
			c.drawText(String.valueOf(i), ppb.getCenterX() - textWidth / 2, ppb.getCenterY() + textHeight / 4, textPaint);
		}
		return b;
	}
	
	/**
	 * If decoding throws OutOfMemoryError, the error is only logged and the bitmaps not yet
	 * assigned stay null.
	 */
	private void initBitmap() {
		try {
			// 需要知道图片大小
			normal = BitmapFactory.decodeResource(getResources(),
					R.drawable.cnormal);
			error = BitmapFactory.decodeResource(getResources(),
					R.drawable.cerror);
			// Selected cells use the same drawable as unselected ones.
			right = BitmapFactory.decodeResource(getResources(),
					R.drawable.cnormal);
			dirRight = BitmapFactory.decodeResource(getResources(),
					R.drawable.dirright);
			dirError = BitmapFactory.decodeResource(getResources(),
					R.drawable.direrror);
			
		} catch (OutOfMemoryError e) {
			Log.i("View", "Bitmap OutOfMemoryError");
		}
	}

	/**
	 * Clears the pattern and rebuilds the nine cells row by row, so the cell number is row*3+col.
	 * With an icon, each cell is icon-sized and the point is centred inside it. For an 88px icon,
	 * 40px point and spaceX 30, column 2 gives iconStartX = 2*88+2*30 = 236, pointStartX = 236+24
	 * = 260 and centerX = 236+44 = 280.
	 */
	public void initData() {
		pointList.clear();
		index.clear();
		list.clear();
		isRightPwd = true;
		int count = 0;

		int iconWidth = 0;
		int iconHeight = 0;
		int pointWidth = normal.getWidth();
		int pointHeight = normal.getHeight();
		if (mIcon != null) {
			iconWidth = mIcon.getWidth();
			iconHeight = mIcon.getHeight();
		}

		for (int i = 0; i < 3; i ++) {
			for (int j = 0; j < 3; j++) {
				PicPwdBean ppb = new PicPwdBean();
				
				int iconStartX = 0;
				int iconStartY = 0;
				int pointStartX;
				int pointStartY;
				int centerX;
				int centerY;
				if (iconWidth > 0 && iconHeight > 0) {
					iconStartX = j * (iconWidth) + spaceX * j;
					iconStartY = i * (iconHeight) + spaceY * i;
					pointStartX = iconStartX + (iconWidth - pointWidth) / 2;
					pointStartY = iconStartY + (iconHeight - pointHeight) / 2;
					centerX = iconStartX + iconWidth / 2;
					centerY = iconStartY + iconHeight / 2;
				} else {
					pointStartX = j * pointWidth + spaceX
							* j;
					pointStartY = i * pointHeight + spaceY
							* i;
					centerX = pointStartX + pointWidth / 2;
					centerY = pointStartY + pointHeight / 2;
				}
				ppb.setIndex(count++);
				ppb.setPic(normal);
				ppb.setClicked(false);
				ppb.setPointStartX(pointStartX);
				ppb.setPointStartY(pointStartY);
				ppb.setCenterX(centerX);
				ppb.setCenterY(centerY);
				ppb.setIconStartX(iconStartX);
				ppb.setIconStartY(iconStartY);
				// 点的正方形区域
				ppb.setRect(new Rect(pointStartX, pointStartY,
						pointStartX + pointWidth, pointStartY
								+ pointHeight));
				// The hit rectangle covers only the point bitmap. A touch on the part of the icon
				// outside it does not select the cell.
				list.add(ppb);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		initParams(w, h);
	}
	
	/**
	 * Called from both onMeasure and onSizeChanged. Each call runs initData, so a layout pass
	 * clears any pattern in progress. The stroke width is half the point width.
	 */
	private void initParams(int w, int h) {

		int iconWidth = getImageWidth();
		spaceX = (w - iconWidth * 3) / 2;
		spaceY = spaceX;

		// 一半，在画线的时候作为一个变量使用
		circleInWidth = normal.getWidth() / 2;
		
		if (dirRight != null) {
			arrowHalfHeight = dirRight.getHeight() / 2;
		}
		
		// 初始化点
		initData();
		
		line.setAntiAlias(true);
		
		line.setARGB(255, 155, 155, 155);
		// 线宽
		line.setStrokeWidth(circleInWidth);
	}
	
	// 测量控件大小后初始化参数
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wrap-content size uses spaceX from the previous initParams. Before any layout spaceX
		// is 0, so three 88px images give 264; initParams then computes (264-264)/2 = 0 for
		// spacing.
		int measuredHeight = measureHeight(heightMeasureSpec);
		int measuredWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		initParams(getMeasuredWidth(), getMeasuredHeight());
	}
	
	// measureSpecs包括size和mode信息， mode 包括 exactly ， unspecified，与at_most信息
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// 三个图片的宽度加上两个间隙的宽度
		int mWidth = getImageWidth() * 3 + 2 * spaceX;
		// AT_MOST and UNSPECIFIED both return the content size without limiting it to specSize.
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			mWidth = specSize;
		}
		return mWidth;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// 三个图片的高度加上两个间隙的高度
		int mHeight = getImageHeight() * 3 + 2 * spaceY;
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			mHeight = specSize;
		}
		return mHeight;
	}

	/**
	 * When an icon is set, its size sets the cell pitch instead of the point bitmap's size.
	 */
	private int getImageWidth() {
		return mIcon == null ? normal.getWidth() : mIcon.getWidth();
	}

	private int getImageHeight() {
		return mIcon == null ? normal.getHeight() : mIcon.getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPattern(canvas);
	}
	
	/**
	 * Drawn in three layers: lines, then arrows, then icons and point bitmaps on top, so the cells
	 * cover the line ends.
	 */
	private void drawPattern(Canvas canvas) {
		int count = pointList.size();

		if (!pathvisi){
			line.setAlpha(0);//不可见
		}
		// 如果没有点的话，就不画线
		if (count > 0) {
			// 一、先画直线
			for (int j = 0; j < count; j ++) {
				if (j + 1 < count) {
					canvas.drawLine(pointList.get(j).x, pointList.get(j).y, 
							pointList.get(j + 1).x, pointList.get(j + 1).y, line);
				}
			}
			// 没有结束，断开的线，从最后一个点到终点
			canvas.drawLine(pointList.get(count-1).x, pointList.get(count-1).y, stopPoint.x, stopPoint.y, line);
			// 二、后画方向
			for (int k = 0; k < count; k ++) {
				if (k + 1 < count) {
					int preX = pointList.get(k).x;
					int preY = pointList.get(k).y;
					int nextX = pointList.get(k + 1).x;
					int nextY = pointList.get(k + 1).y;
					// 保存canvas的状态
					canvas.save();
					// acos(dx/length) gives 0-180 degrees. Because screen y grows downward, a next
					// point above is flipped to 360 minus that angle. From (100,100) to (100,50):
					// dx=0, so acos gives 90, and nextY<preY gives 270, pointing up. Consecutive
					// centres are always different cells, so the length is never zero.
					double degrees = 0;
					if (nextY >= preY) {
						// 下一个点不在上方时，角度为连线与X轴的夹角（0-180度）
						degrees = Math
								.toDegrees(Math
										.acos((nextX - preX)
												/ Math.sqrt((nextX - preX)
														* (nextX - preX)
														+ (nextY - preY)
														* (nextY - preY))));
					} else {
						// 下一个点在上方时，角度为360度减去夹角
						degrees = 360 - Math
								.toDegrees(Math
										.acos((nextX - preX)
												/ Math.sqrt((nextX - preX)
														* (nextX - preX)
														+ (nextY - preY)
														* (nextY - preY))));
					}
					// The pivot lies on the start cell's edge, half a point width along the
					// segment. The arrow's left edge is drawn there and raised by arrowHalfHeight,
					// so the rotation turns it about its vertical middle.
					double radians = Math.toRadians(degrees);
					// 第一个参数是顺时针旋转的角度，后两个是枢轴点
					canvas.rotate((float) degrees, preX + (float)
							Math.cos(radians) * (normal.getWidth() / 2), preY + (float)
						Math.sin(radians) * (normal.getHeight() / 2));
					if (pathvisi){
						canvas.drawBitmap(isRightPwd ? dirRight : dirError,
								// cos（a）获取的是x的值；sin（a）获取的是y的值
								preX + (float) Math.cos(radians) * (normal.getWidth() / 2), preY
										+ (float) Math.sin(radians) * (normal.getWidth() / 2) -
										arrowHalfHeight, null);
					}

					// 恢复画布
					canvas.restore();
				}
			}
		}
		// 画结束
		
		// 随后画（自定义）图标与点本身
		for (int i = 0; i < list.size(); i ++) {
			PicPwdBean ppb = list.get(i);
			if(mIcon!=null){
				canvas.drawBitmap(mIcon, ppb.getIconStartX(), ppb.getIconStartY(), null);
			}
			if(mPointEnable){
				canvas.drawBitmap(ppb.getPic(), ppb.getPointStartX(), ppb.getPointStartY(), null);
			}
		}
	}
	
	/**
	 * Selects at most one cell per event: the first unselected cell whose rectangle holds the
	 * touch. If the jump from the last cell j to this cell is one of the listed straight pairs,
	 * the cell between them is (a+b)/2 and is added first when not yet chosen. For example 0→8 or
	 * 3→5 gives 4, 0→2 gives 1 and 2→8 gives 5.
	 */
	private void setClickPoint(MotionEvent event) {
		for (int i = 0 ; i < list.size() ; i ++) {
			PicPwdBean ppb = list.get(i);
			// 不在范围内，或者已经点击了
			if (ppb.isClicked() || !ppb.getRect().contains((int) event.getX(), (int) event.getY())){
				continue;
			}
			// 已有选中的点时，检查是否跨过了中间的点
			if (index.size() > 0 ) {
				int j = index.get(index.size() - 1);
				// 之前要画线都要穿过中间的点	
				// 如果点击的是上下左右相对的点或对角线的点
				if (((j == 0) && (ppb.getIndex() == 2)) || ((j == 2) && (ppb.getIndex() == 0)) ||
						// 或者是从2选到8
						((j == 2) && (ppb.getIndex() == 8)) || ((j == 8) && (ppb.getIndex() == 2)) ||
						// 或者是从6选到8	
						((j == 6) && (ppb.getIndex() == 8)) || ((j == 8) && (ppb.getIndex() == 6)) ||
						((j == 0) && (ppb.getIndex() == 6)) || ((j == 6) && (ppb.getIndex() == 0)) ||
						((j == 0) && (ppb.getIndex() == 8)) || ((j == 8) && (ppb.getIndex() == 0)) ||
						((j == 2) && (ppb.getIndex() == 6)) || ((j == 6) && (ppb.getIndex() == 2)) ||
						// 或者上下左右
						((j == 1) && (ppb.getIndex() == 7)) || ((j == 7) && (ppb.getIndex() == 1)) ||
						((j == 3) && (ppb.getIndex() == 5)) || ((j == 5) && (ppb.getIndex() == 3))) {
					PicPwdBean pb = list.get((ppb.getIndex() + j) / 2);
					if (!pb.isClicked()) {
						// 把中间的点也选中
						Point p = new Point((int) pb.getCenterX(), 
								(int) pb.getCenterY());
						pointList.add(p);
						index.add(pb.getIndex());
						pb.setPic(right);
						pb.setClicked(true);
					}
				}
			}
	    	// 选中当前点
			Point p = new Point((int) ppb.getCenterX(), 
					(int) ppb.getCenterY());
			pointList.add(p);
			index.add(ppb.getIndex());
			ppb.setPic(right);
			ppb.setClicked(true);
			// Collapses the trailing segment onto the new centre until the next ACTION_MOVE moves
			// it to the finger.
			stopPoint.set((int) ppb.getCenterX(), (int) ppb.getCenterY());
			if (vibrate){
				MakeVibrate makeVibrate = new MakeVibrate(getContext());
				makeVibrate.vibrate();
			}

			break;
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canTouch) {
			// The colour is reset on each event, so the error colour stays only until the next
			// touch.
			line.setColor(getResources().getColor(R.color.password_line_right));
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new press always discards the previous pattern before the first hit test.
				initData();
				// 先刷新让之前线消失
				invalidate();
					setClickPoint(event);								
					invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// move后要刷新（画），去掉的话就没有图形拉伸效果了
				setClickPoint(event);
				stopPoint.set((int)event.getX(), (int) event.getY());
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int size = pointList.size();
				if (size > 0) {
					stopPoint.set(pointList.get(size-1).x,pointList.get(size-1).y);
					invalidate();
				}
				// The count includes middle cells added automatically, so 0→2→8 counts as five
				// points (0,1,2,5,8).
				if (size < 4) {
					// 点数不足，显示为错误样式
					for (int i = 0; i < list.size(); i ++) {
						PicPwdBean ppb = list.get(i);
						if (ppb.isClicked()) {
							ppb.setPic(error);
						}
					}
					line.setColor(getResources().getColor(R.color.password_line_error));
					isRightPwd = false;
					invalidate();
				} else { // 手势结束的时候检测密码
					// The listener can read getIndex() here and call pwdError() to show a rejected
					// pattern.
					ppl.checkPicPwd();
				}
			}
		}
		return true;
	}
	
	public interface PicPwdListener {
		public void checkPicPwd();
	}

	private Bitmap mIcon;

	/**
	 * mIcon holds the resized copy, so passing the same source bitmap again rescales it unless it
	 * already has the target size. requestLayout leads back to initParams, which rebuilds spacing
	 * and cells for the new icon size.
	 */
	public void setIcon(Bitmap icon ) {
		if (icon != mIcon) {
			mIcon = resizeIcon(icon);
			requestLayout();
		}
	}

	private Bitmap resizeIcon(Bitmap icon) {
		// With a 40x40 point, any icon not already 88x88 is scaled to 88x88.
		int w = (int) (normal.getWidth() * ICON_TIME_POINT);
		int h = (int) (normal.getHeight() * ICON_TIME_POINT);
		if (icon.getWidth() != w || icon.getHeight() != h) {
			return Bitmap.createScaledBitmap(icon, w, h, true);
		}
		return icon;
	}

    /**
     * Redraws only when the value actually changes.
     */
    public void setPointEnable(boolean pointEnable) {
        if(mPointEnable!=pointEnable){
            mPointEnable = pointEnable;
            invalidate();
        }
    }
}
