/*
 * Wraps one ResolveInfo; getRes returns null until setResolveInfo is called.
 */
package com.priremex.applock.bean;

import android.content.pm.ResolveInfo;

public class CustomInfo {
	private ResolveInfo ri;

	public void setResolveInfo(ResolveInfo ri) {
		this.ri = ri;
	}

	public ResolveInfo getRes() {
		return ri;
	}
	
}
