/*
 * Draws an on-screen keyboard of 38 keys in four rows and reports presses to a listener. The
 * two-argument constructor creates the keys, covering digits, letters, a switch key and a delete
 * key. onSizeChanged decodes the key bitmaps, fits the spacing or the key size to the view, and
 * gives each key its rectangle and background bitmaps. onDraw paints a black background and lets
 * each key draw itself. onTouchEvent finds the pressed key on ACTION_DOWN and either toggles the
 * letter keys or calls the listener, then clears the pressed state on ACTION_UP.
 */
package com.priremex.applock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priremex.applock.bean.Key;
import com.rcplatform.myphoto.applock.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardView extends View{

	/**
	 * Order fixes the layout: the digits take keyList indices 0-9, and these 28 entries fill
	 * 10-37, so row two is 10-19, row three 20-28, the switch key 29, the row-four letters 30-36
	 * and delete 37.
	 */
	private static final String[] KEY = {"q","w","e","r","t","y","u","i","o","p","a",
										 "s","d","f","g","h","j","k","l","SWITCH","z","x",
										 "c","v","b","n","m","DEL"};
	//上下间距
	private int HEIGHT_SPACE = 4;
	//左右间距
	private int WIDTH_SPACE = 2;
	//按键列表
	private List<Key> keyList = new ArrayList<Key>();
	//画笔
	private Paint keyPaint = new Paint();
	private Bitmap keyNormal;
	private Bitmap keySwitchUp;
	private Bitmap keySwitchLow;
	private Bitmap keyDel;
	private Bitmap keyNormalOn;
	private Bitmap keySwitchOn;
	private Bitmap keyDelOn;
	/**
	 * Start as the decoded bitmap size; onSizeChanged may shrink them to fit the view.
	 */
	private int keyNormalWidth;
	private int keyHeight;
	/**
	 * Key pressed on the last ACTION_DOWN, cleared on ACTION_UP.
	 */
	private Key clickKey = null;
	private KeyClickedListener kcl;
	
	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
						
		keyPaint.setColor(Color.WHITE);
		keyPaint.setTextAlign(Paint.Align.CENTER);
		keyPaint.setAntiAlias(true);
		keyPaint.setTextSize(20f);
		
		//初始化数字按键
		for(int i=0;i<10;i++) {
			// Digits come first so indices 0-9 become the top row in onSizeChanged.
			keyList.add(new Key(String.valueOf(i),null,keyPaint, new Rect(),Key.NUMBER));
		}
		for(int j=0;j<KEY.length;j++) {
			if("SWITCH".equals(KEY[j])) {
				// Switch and delete carry an empty value; onTouchEvent acts on their type, not
				// their value.
				keyList.add(new Key("",null,keyPaint, new Rect(),Key.SWITCH));
			}else if("DEL".equals(KEY[j])) {
				keyList.add(new Key("",null,keyPaint, new Rect(),Key.DELETE));
			} else {
				keyList.add(new Key(KEY[j],null,keyPaint, new Rect(),Key.LETTER));
			}
		}
		
	}
	
	public KeyboardView(Context context) {
		super(context);
	}
	
	public void setKcl(KeyClickedListener kcl) {
		this.kcl = kcl;
	}
	
	/**
	 * Recycles bitmaps from an earlier size change and decodes fresh ones, so the scaling in
	 * onSizeChanged starts from the resource size, not an already scaled copy.
	 */
	private void initBitmap() {
		//释放以前的位图
		releaseBitmap(keyNormal);
		releaseBitmap(keySwitchUp);
		releaseBitmap(keySwitchLow);
		releaseBitmap(keyDel);
		releaseBitmap(keyNormalOn);
		releaseBitmap(keySwitchOn);
		releaseBitmap(keyDelOn);
		
		keyNormal = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.key_normal);
		keySwitchUp = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.key_switch_up);
		keySwitchLow = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.key_switch_low);
		keyDel = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.key_del);
		keyNormalOn = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.key_normal_on);
		keySwitchOn = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.key_switch_on);
		keyDelOn = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.key_del_on);
		keyNormalWidth = keyNormal.getWidth();
		keyHeight = keyNormal.getHeight();
	}
		
	private void releaseBitmap(Bitmap b) {
		if(b != null && (!b.isRecycled())) {
			b.recycle();
		}
	}
	
	//初始化数据
	private void initData() {
		// Resets the spacings to their defaults so each size change computes from the same base.
		initBitmap();
		HEIGHT_SPACE = 4;
		WIDTH_SPACE = 2;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		//默认偏左对齐，水平间距为2
		if(w >0 && h >0) {			
			//初始化数据
			initData();
			//屏幕变化后需要重新调整水平间距
			if((w-keyNormalWidth*10-WIDTH_SPACE*9) > 0) {
				// Example: w=480 with key width 40 gives 480-400-18=62, which is positive, so keys
				// keep their width and the gap widens to (480-400)/9 = 8.
				WIDTH_SPACE = (w-keyNormalWidth*10)/9;
			} else {
				// Too narrow: the gap stays 2 and keys shrink, e.g. w=300 gives (300-18)/10 = 28.
				keyNormalWidth = (w-WIDTH_SPACE*9)/10;
			}
			
			if((h-keyHeight*4-HEIGHT_SPACE*5) >0) {
				// Same rule vertically with four rows and five gaps; h=200 with key height 40
				// gives a gap of (200-160)/5 = 8.
				HEIGHT_SPACE = (h-keyHeight*4)/5;
			} else {
				// Shifting by 2 divides by the four rows, e.g. h=120 gives (120-20)>>2 = 25.
				keyHeight = (h-HEIGHT_SPACE*5)>>2;
			}
			
			//对图片重新拉伸			
				keyNormal = Bitmap.createScaledBitmap(keyNormal, keyNormalWidth, keyHeight, true);
				keyNormalOn = Bitmap.createScaledBitmap(keyNormalOn, keyNormalWidth, keyHeight, true);
				
				// Row four holds 7 letter keys and 8 gaps, and the rest of the width is split
				// between switch and delete; with w=480, key 40 and gap 8 this is (480-280-64)/2 =
				// 68.
				int sideKeyWidth = (w-keyNormalWidth*7-WIDTH_SPACE*8)/2;
				keySwitchUp = Bitmap.createScaledBitmap(keySwitchUp, sideKeyWidth, keyHeight, true);
				keySwitchLow = Bitmap.createScaledBitmap(keySwitchLow, sideKeyWidth, keyHeight, true);
				keySwitchOn = Bitmap.createScaledBitmap(keySwitchOn, sideKeyWidth, keyHeight, true);
				
				keyDel = Bitmap.createScaledBitmap(keyDel, sideKeyWidth, keyHeight, true);
				keyDelOn = Bitmap.createScaledBitmap(keyDelOn, sideKeyWidth, keyHeight, true);
			
			//首行数字按键
			for(int i=0;i<10;i++) {				
				// Row one starts one gap below the top; each key steps right by key width plus
				// gap.
				keyList.get(i).setKeySpace((WIDTH_SPACE+keyNormalWidth)*i,HEIGHT_SPACE,
							(WIDTH_SPACE+keyNormalWidth)*i+keyNormalWidth,
							HEIGHT_SPACE+keyHeight);
				keyList.get(i).setKeyBack(new Bitmap[]{keyNormal,keyNormalOn});
			}
			
			//第二行字母按键	
			for(int j=10;j<20;j++) {				
				keyList.get(j).setKeySpace((j-10)*(WIDTH_SPACE+keyNormalWidth),HEIGHT_SPACE*2+keyHeight,
							(j-10)*(WIDTH_SPACE+keyNormalWidth)+keyNormalWidth,
							(HEIGHT_SPACE+keyHeight)*2);
				keyList.get(j).setKeyBack(new Bitmap[]{keyNormal,keyNormalOn});
			}
			
			//第三行字母按键	
			for(int m=20;m<29;m++) {				
				// Row three has nine keys and is shifted right by half a step, 24 px in the
				// example above.
				keyList.get(m).setKeySpace((m-20)*(WIDTH_SPACE+keyNormalWidth)+
							(WIDTH_SPACE+keyNormalWidth)/2,HEIGHT_SPACE*3+keyHeight*2,
							(m-20)*(WIDTH_SPACE+keyNormalWidth)+keyNormalWidth+
							(WIDTH_SPACE+keyNormalWidth)/2,
							(HEIGHT_SPACE+keyHeight)*3);
				keyList.get(m).setKeyBack(new Bitmap[]{keyNormal,keyNormalOn});
			}	
		
			//第四行字母按键	
			keyList.get(29).setKeySpace(0,		
						HEIGHT_SPACE*4+keyHeight*3,
						keySwitchUp.getWidth(),						
						(HEIGHT_SPACE+keyHeight)*4);
			// The switch key gets three bitmaps where the other keys get two.
			keyList.get(29).setKeyBack(new Bitmap[]{keySwitchUp,keySwitchLow,keySwitchOn});
			
			for(int n=30;n<37;n++) {		
				
				// Row-four letters start one gap to the right of the switch key.
				keyList.get(n).setKeySpace(
						(n-30)*(WIDTH_SPACE+keyNormalWidth)+keySwitchUp.getWidth()+WIDTH_SPACE,
						HEIGHT_SPACE*4+keyHeight*3,
						(n-30)*(WIDTH_SPACE+keyNormalWidth)+keyNormalWidth+keySwitchUp.getWidth()+WIDTH_SPACE,
						(HEIGHT_SPACE+keyHeight)*4);
				keyList.get(n).setKeyBack(new Bitmap[]{keyNormal,keyNormalOn});
			}	
			
			//删除按键
			keyList.get(37).setKeySpace(w-keyDel.getWidth(),		
					HEIGHT_SPACE*4+keyHeight*3,
					w,						
					(HEIGHT_SPACE+keyHeight)*4);
			// Delete is right-aligned, its right edge at the view's width.
			keyList.get(37).setKeyBack(new Bitmap[]{keyDel,keyDelOn});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Fills the whole view black before the keys paint over it.
		canvas.drawColor(Color.BLACK);
		
		for(int i =0;i<keyList.size();i++) {
			keyList.get(i).drawSelf(canvas);			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			for(Key key : keyList) {
				// Takes the first key whose rectangle holds the point; the break below ends the
				// search.
				if(key.checkClick(event.getX(), event.getY())) {
					key.setClicked(true);
					clickKey = key;
					
					// The switch key notifies no listener; it changes its own state and calls
					// switchLetter on every letter key, leaving digits untouched.
					if(key.getType() == Key.SWITCH) {
						//改变切换按键的状态
						key.changeSwitchState();
						//改变其余按键的切换状态
						for(Key k : keyList) {
							if(k.getType() == Key.LETTER) {
								k.switchLetter();
							}
						}
					} else if(key.getType() == Key.DELETE) {
						//删除按键
						if(kcl != null) {
							kcl.delKeyClicked();
						} 
					} else if(key.getType() == Key.NUMBER || key.getType() == Key.LETTER){
						// Digits and letters send their key value; with no listener set, the press
						// is only drawn.
						if(kcl!=null) {
							kcl.keyClicked(key.getKeyvalue());
						}
					} 					
					break;
				}
			}
			
			// Redraws so the pressed key and any switched letters show at once.
			invalidate();
			// Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture,
			// including ACTION_UP.
			return true;
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			// A touch that hit no key leaves clickKey null, so there is nothing to clear.
			if(clickKey != null) {
				clickKey.setClicked(false);
				clickKey = null;
			}
			
			invalidate();
		}
		return true;
	}

	public interface KeyClickedListener{
		void keyClicked(String key);
		void delKeyClicked();
	}
	
}
