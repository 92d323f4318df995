/*
 * Supplies a list view with one row per CustomInfo entry, showing the app's icon, its label and a
 * lock button whose image follows ApplicationInfos.isLocked. The adapter keeps the caller's list
 * and changes it in place. The click listener locks an unlocked entry at once, and showDialog
 * unlocks a locked one after confirmation. Either way the entry is removed from this list and
 * added to a static list in ApplicationInfos, storage is updated, a toast names the app and
 * notifyDataSetChanged redraws the rows.
 */
package com.priremex.applock.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priremex.applock.bean.CustomInfo;
import com.priremex.applock.db.DBOperate;
import com.priremex.applock.international.AllApps;
import com.priremex.applock.international.ApplicationInfos;
import com.priremex.applock.international.ProtectedActivity;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

import java.util.List;

public class AppAdapter extends BaseAdapter {
	/**
	 * The caller's list, kept as given; getCount and getView read it, and the listener and dialog
	 * remove from it before calling notifyDataSetChanged.
	 */
	private List<CustomInfo> data;
	private LayoutInflater vi;
	private Activity context;
	private static final String TAG = "AppAdapter";

	public AppAdapter(Activity context, List<CustomInfo> data) {
		this.data = data;
		vi = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a removal the same id belongs to the next entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView v;

		// Holder pattern: a row is inflated once and its child views are cached in its tag, so a
		// recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.lockapp_adapter, null);
			v = new HolderView();
			v.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			v.appName = (TextView) convertView.findViewById(R.id.app_name);
			v.button = (ImageButton) convertView.findViewById(R.id.app_lock);
			convertView.setTag(v);
		} else {
			v = (HolderView) convertView.getTag();
		}
		CustomInfo customInfo = data.get(position);
		// Both branches set an image because a recycled row may still show the other lock state.
		if (ApplicationInfos.isLocked(customInfo)) {
			v.button.setImageResource(R.drawable.applocked_selector);
		} else {
			v.button.setImageResource(R.drawable.applock_selector);
		}

		// If getRes is null or loading fails, the error is only logged and a recycled row keeps
		// its previous icon and label.
		try {
			ResolveInfo appInfo = customInfo.getRes();
			v.appIcon.setImageDrawable(appInfo.loadIcon(context.getPackageManager()));
			v.appName.setText(appInfo.loadLabel(context.getPackageManager()).toString());
		} catch (Exception e) {
			Log.i(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the three child views of one row.
	 */
	static class HolderView {
		public ImageView appIcon;
		public TextView appName;
		public ImageButton button;
	}

	/**
	 * Bound to a single entry; the package name is read in the constructor, so getRes must already
	 * be non-null when the listener is created.
	 */
	class BtnClickListener implements View.OnClickListener {
		int position;
		String packName;
		CustomInfo customInfo;

		public BtnClickListener(CustomInfo customInfo) {
			packName = customInfo.getRes().activityInfo.packageName;
			this.customInfo = customInfo;
		}

		@Override
		public void onClick(View v) {
			DBOperate ope = DBOperate.getInstance(context);
			
			// A locked entry only opens the confirmation dialog. An unlocked entry is locked right
			// away: the row is updated in DBOperate by package name, removed from this list, added
			// to protectedApps and AllApps, then the toast is shown and the view refreshed.
			if (ApplicationInfos.isLocked(customInfo)) {
				showDialog(customInfo);
			} else {
				ope.update(packName);

				data.remove(customInfo);
				ResolveInfo appInfo = customInfo.getRes();
				String name = appInfo.loadLabel(context.getPackageManager()).toString();
				
				ApplicationInfos.protectedApps.add(customInfo);
				AllApps.addAllPakcages(customInfo.getRes().activityInfo.packageName);

				Toast.makeText(context, name + " " + context.getString(R.string.locked), Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does nothing while the activity is finishing, so no dialog is attached to a window that is
	 * going away.
	 */
	public void showDialog(final CustomInfo customInfo) {
		if (!context.isFinishing()) {
			ResolveInfo appInfo = customInfo.getRes();
			final String name = appInfo.loadLabel(context.getPackageManager()).toString();

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Confirming moves the entry out of this list into ApplicationInfos.apps and
				// passes its package name to ProtectedActivity.removeapps; AlertDialog buttons
				// dismiss the dialog themselves.
				case DialogInterface.BUTTON_POSITIVE:
					data.remove(customInfo);
					ApplicationInfos.apps.add(customInfo);
					ProtectedActivity.removeapps(customInfo.getRes().activityInfo.packageName, context);
					
					Toast.makeText(context, name + " " + context.getString(R.string.unlocked), Toast.LENGTH_SHORT).show();

					notifyDataSetChanged();
					break;
				case DialogInterface.BUTTON_NEGATIVE:

					dialog.dismiss();
					break;
				}
			}
		};

		
		// One listener serves both buttons and tells them apart by the which argument.
		AlertDialog dialog = RCAppUtils.getAlertDialogBuilder(context).setIcon(appInfo.loadIcon(context.getPackageManager()))
				.setTitle(name).setMessage(R.string.sureunlock).setNegativeButton(com.rcplatform.ad.R.string.cancel, listener).setPositiveButton(com.rcplatform.ad.R.string.ok, listener)
				.create();

		dialog.show();
		}
	}
}
