/*
 * Shows a grid of ten lock-screen themes and routes a tap to the next screen. The pic and
 * styleName arrays are parallel and indexed by grid position. Adding 1000 to a position gives the
 * layout id, which is written to the shared Style.currentlayoutId. The default theme is saved at
 * once. Positions 8 and 9 are gated behind a dialog whose positive answer clears a per-theme flag.
 * Every other tap opens a preview. onPositive reads Style.currentlayoutId, so onItemClick must
 * have set it before the dialog opened.
 */
package com.priremex.applock.style;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priremex.applock.international.BaseActivity;
import com.priremex.applock.international.PicPwdActivity;
import com.priremex.applock.umeng.UmengUtils;
import com.priremex.applock.view.CommentRateDialog;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

public class StyleChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CommentRateDialog.rateDialogListener {
	
	/**
	 * Caches one cell's four child views and rides on the cell as its tag, so findViewById runs
	 * only when a cell is first inflated.
	 */
	class ViewHoder {
		public ImageView styleImageView;
		public TextView styleTextView;
		public ImageView checkImageView;
		public ImageView styleUnLock;
	}
	
	private StyleAdapter mAdapter;
	private SharedPreferences pre;
	private CommentRateDialog mRateDialog;
	
	public GridView gvBgs;// 显示选择的页面
		
	private int selectedIndex;
	/**
	 * Its length drives getCount and must match styleName, since both are indexed by the same
	 * position.
	 */
	private int pic[] = { R.drawable.ic_default_style_preview, R.drawable.theme1, R.drawable.theme2, R.drawable.theme3, R.drawable.theme4,
			R.drawable.theme5, R.drawable.theme6, R.drawable.theme7, R.drawable.theme8,R.drawable.theme9 };

	private int styleName[]={R.string.theme_default,R.string.theme_keypad,R.string.theme_puzzle,R.string.theme_heart,R.string.theme_orbit,R.string.theme_hexgon,
			R.string.theme_blinds,R.string.theme_nearside,R.string.theme_dots,R.string.theme_grid};
	
	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The platform requires window features to be requested before setContentView, so these
		// two calls cannot swap.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_style);
		pre=getSharedPreferences("applock", Context.MODE_PRIVATE);
		initView();
	};

	// 初始化
	private void initView() {


		// The saved layout id becomes a grid position; for example, a stored 1003 gives 3, which
		// getView marks with the check icon.
		this.selectedIndex = SharedPrefUtil.getInt(getApplicationContext(), "resId")%1000;	

		gvBgs = (GridView) findViewById(R.id.gv_choose_style);

		mAdapter = new StyleAdapter();
		gvBgs.setAdapter(mAdapter);

		gvBgs.setOnItemClickListener(this);

		ImageView back = (ImageView) findViewById(R.id.iv_choose_back);
		back.setOnClickListener(this);

	}

	class StyleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pic.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder viewHoder;
			if (convertView == null) {
				viewHoder = new ViewHoder();
				convertView = View.inflate(StyleChooseActivity.this, R.layout.stylechoose_item, null);
				viewHoder.styleImageView = (ImageView) convertView.findViewById(R.id.iv_style);
				viewHoder.styleTextView = (TextView) convertView.findViewById(R.id.tv_style);
				viewHoder.checkImageView = (ImageView) convertView.findViewById(R.id.iv_checked);
				viewHoder.styleUnLock = (ImageView) convertView.findViewById(R.id.iv_unlock);
				convertView.setTag(viewHoder);
			} else {
				viewHoder = (ViewHoder) convertView.getTag();
			}

			viewHoder.styleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHoder.styleImageView.setBackgroundResource(pic[position]);
			viewHoder.styleTextView.setText(styleName[position]);
			// The check is hidden first because a reused cell may still show it; only the saved
			// position turns it back on.
			viewHoder.checkImageView.setVisibility(View.INVISIBLE);

			if (selectedIndex == position) {
				viewHoder.checkImageView.setVisibility(View.VISIBLE);
			}  

			// The lock badge stays visible while the theme's first-unlock flag is true. It
			// defaults to true until onPositive clears it. Other themes hide it, as a reused cell
			// may still show it.
			viewHoder.styleUnLock.setVisibility(View.INVISIBLE);
			if(position==8&&SharedPrefUtil.getBoolean(getApplicationContext(), "is1008FirstUnlock", true)){
				viewHoder.styleUnLock.setVisibility(View.VISIBLE);
			}else if(position==8&&!SharedPrefUtil.getBoolean(getApplicationContext(), "is1008FirstUnlock", true)){
				viewHoder.styleUnLock.setVisibility(View.INVISIBLE);
			}

			if(position==9&&SharedPrefUtil.getBoolean(getApplicationContext(), "is1009FirstUnlock", true)){			
				viewHoder.styleUnLock.setVisibility(View.VISIBLE);
			}else if(position==9&&!SharedPrefUtil.getBoolean(getApplicationContext(), "is1009FirstUnlock", true)){
				viewHoder.styleUnLock.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		
		UmengUtils.ThemesPage_.themeClicked(getApplicationContext(),position);

		// Position 3 gives 1003; as ids stay below 2000, the modulo on the next line gives back
		// the position. Only position 0 equals the default 1000.
		Style.currentlayoutId = position + 1000;
		Style.styleName=getResources().getString(styleName[Style.currentlayoutId%1000]);				
		if (Style.currentlayoutId == Style.defaultLayoutId) {
			selectedDefaultStyle();
		} else{
			if(position==8){
				// The flag defaults to true, so until onPositive clears it each tap shows the
				// dialog and stops. Once it is cleared, if no "picpwd" value is stored in the
				// "applock" preferences, the picture password screen opens instead of the preview.
				if(SharedPrefUtil.getBoolean(this, "is1008FirstUnlock", true)){
					if (!isFinishing()) {
						mRateDialog = new CommentRateDialog(this, true);
						mRateDialog.setOnRateDialogListener(this);	
						mRateDialog.show();
					}
					return;	
				}else if(pre.getString("picpwd", null)==null){
					startActivity(new Intent(this,PicPwdActivity.class));
					return;
				}				
			}
			if(position==9){
				if(SharedPrefUtil.getBoolean(this, "is1009FirstUnlock", true)){
					if (!isFinishing()) {
						mRateDialog = new CommentRateDialog(this, true);
						mRateDialog.setOnRateDialogListener(this);	
						mRateDialog.show();
					}
					return;
				}else if(pre.getString("picpwd", null)==null){
					startActivity(new Intent(this,PicPwdActivity.class));
					return;
				}				
			}									
			// This is reached by positions 1 to 7, and by 8 or 9 once their flag is cleared and a
			// picture password is stored.
			toShowActivity();	
		}
	}	

	/**
	 * 选择默认主题
	 * */
	private void selectedDefaultStyle() {
        // "changelock" is set back to true if it was stored as false; commit writes it
        // synchronously before the success screen opens.
        boolean change = pre.getBoolean("changelock", true);
        if (!change) {
            SharedPreferences.Editor editor = pre.edit();
            editor.putBoolean("changelock", true);
            editor.commit();
        }
        // In this class only the default theme is stored under "resId", which initView reads back
        // as the checked position.
        SharedPrefUtil.putInt(getApplicationContext(), "resId", Style.currentlayoutId);
        UmengUtils.ThemesPage_.themeSelected(getApplicationContext(), 0);
        Intent intent = new Intent(this, SetSuccessActivity.class);
        startActivity(intent);
	}

	@Override
	protected void onResume() {	
		super.onResume();
		UmengUtils.ThemesPage_.display(getApplicationContext());
	}
	
	@Override
	public void onPositive() {
		// 1008 opens the store search for this app and 1009 shares a text. Either branch clears
		// its flag, so the lock badge hides when the grid refreshes below.
		if(Style.currentlayoutId == 1008){			
			RCAppUtils.searchAppInGooglePlay(this, getPackageName());
			SharedPrefUtil.putBoolean(this, "is1008FirstUnlock", false);
		}else if(Style.currentlayoutId == 1009){
			shareText(this, "Lock your apps with your own pictures with My Photo AppLock.\n https://play.google.com/store/apps/details?id=com.rcplatform.myphoto.applock");
			SharedPrefUtil.putBoolean(this, "is1009FirstUnlock", false);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNegative() {
		
	}
	
	private void toShowActivity(){
		Intent intent=new Intent(this,ShowStyleActivity.class);
		startActivity(intent);
	}
		
	// 调用分享软件.
		public static void shareText(Context context, String content) {
			// Sends a plain-text ACTION_SEND straight to startActivity, with no chooser wrapped
			// around it.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain"); //纯文本
			i.putExtra(
					Intent.EXTRA_TEXT,
					content);
						
			context.startActivity(i);
		}
}
