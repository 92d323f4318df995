/*
 * Shows an array of strings as dialog rows, marking the row whose position equals the selected
 * index with a pressed radio image.
 */
package com.priremex.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rcplatform.myphoto.applock.R;

public class ItemAdapter extends BaseAdapter{

	String[] items;
	private Context context;
	/**
	 * Compared with each position in getView; a value outside 0 to items.length - 1 marks no row.
	 */
	int selected;//选中项目

	public ItemAdapter(String[] items,int selected,Context context) {
		super();
		this.items = items;
		this.selected=selected;
		this.context=context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so only the selected
		// row gets the pressed image and the others keep the layout's default.
		RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.dialogitems, null);
		TextView tv = (TextView) ll.findViewById(R.id.dialogitem_tv);
		ImageView iv = (ImageView) ll.findViewById(R.id.dialogitem_iv);
		tv.setText(items[position]);
		if(selected==position){
			iv.setImageResource(R.drawable.radio_press);
		}
		return ll;
	}

}
