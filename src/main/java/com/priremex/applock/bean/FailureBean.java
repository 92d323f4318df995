/*
 * Counts failed password attempts and enforces a lockout. Each isMaxFailureCount call adds one
 * failure. On reaching MOST_FAILURE_COUNT it stores the time under "lft" and starts a
 * FailureThread, whose threadIsOver callback clears the count and asks the InvalidateViewListener
 * to redraw. A correct text or picture password also clears the count. initData loads count and
 * time from the "applock" preferences, and saveData clears the thread's flag and writes both back.
 */
package com.priremex.applock.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.priremex.applock.constant.Constant;
import com.priremex.applock.util.FailureThread;

/**
 * 设置失败相关类
 *
 */
public class FailureBean implements FailureThread.FailureThreadListener {

	private long lastTime;
	private int failureCount = 0;
	private Context context;
	private SharedPreferences pre;
	private InvalidateViewListener ivl;
	private FailureThread ft;
	
	public FailureBean(Context context) {
		this.context = context;
		pre = context.getSharedPreferences("applock", Context.MODE_PRIVATE);
	}
	
	public void setIvl(InvalidateViewListener ivl) {
		this.ivl = ivl;
	}

	/**
	 * 开启失败次数线程
	 */
	private void startFailureThread() {
		// Each call builds a new thread and replaces ft, so saveData reaches only the latest one.
		ft = new FailureThread(context);
		ft.setFlag(true);
		ft.setFtl(this);
		ft.start();
	}
	
	/**
	 * 失败锁定时间是否已过
	 * @return true已过或未锁定，false仍在锁定中
	 */
	public boolean isFailureTimeOver(){
		// With three failures inside the three-minute window the countdown thread restarts and
		// false is returned.
		if (failureCount == Constant.MOST_FAILURE_COUNT
				&& (System.currentTimeMillis() - lastTime) < Constant.THREE_MIN) {
			startFailureThread();
		} else {
			// Below the maximum the answer is true. At the maximum, once at least THREE_MIN has
			// passed since lastTime, the count drops to 0 before returning true.
			if (failureCount == Constant.MOST_FAILURE_COUNT
					&& (System.currentTimeMillis() - lastTime) >= Constant.THREE_MIN) {
				failureCount = 0; // 时间已过
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 最大失败次数是否已经达到
	 */
	public boolean isMaxFailureCount(){
		// The count grows before the test and is then clamped. Example: count one below the
		// maximum becomes the maximum, lastTime becomes now and true is returned; further failures
		// stay at the maximum and only move lastTime forward.
		failureCount++;
		if (failureCount >= Constant.MOST_FAILURE_COUNT) {
			failureCount = Constant.MOST_FAILURE_COUNT;
			lastTime = System.currentTimeMillis();
			
			// 记录时间
			SharedPreferences.Editor editor = pre.edit();
			// Only the time is saved here; the count reaches storage in saveData.
			editor.putLong("lft", lastTime);
			editor.commit();
			
			startFailureThread();
			return true;
		}
		return false;
	}
	
	/**
	 * 密码是否正确
	 */
	public boolean isPwdCorrect(String pwd){
		// A match clears the in-memory count only; a mismatch changes nothing, since failures are
		// counted by isMaxFailureCount.
		if (pre.getString("pwd", "").equals(pwd)) {
			failureCount = 0; //清零
			return true;
		}
		return false;
	}
	
	/**
	 * 图片密码是否正确
	 */
	public boolean isPicPwdCorrect(String sb){
		// With no stored picture password, the match is against PIC_PWD_DEF.
		if (pre.getString("picpwd", Constant.PIC_PWD_DEF).equals(sb)) {
			failureCount = 0;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData(){
		// Must run before isFailureTimeOver for a saved lockout to take effect.
		lastTime = pre.getLong("lft", Constant.LAST_FAILURE_TIME_DEF);
		failureCount = pre.getInt("failure_count", Constant.FAILURE_COUNT_DEF);
	}
	
	/**
	 * 保存数据
	 */
	public void saveData(){
		if (ft != null) {
			ft.setFlag(false);
		}
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("failure_count", failureCount); // 记录失败次数
		editor.putLong("lft", lastTime);
		editor.commit();
	}
	
	@Override
	public void threadIsOver() {
		// ivl is called without a null check, so setIvl must run before the thread can finish.
		failureCount = 0;
		ivl.invalidateView();
	}
	
	/**
	 * 重置保存的失败次数
	 */
	public void resetBean(){
		// Resets the saved count only; the in-memory count and the saved "lft" time stay as they
		// are.
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("failure_count", 0); // 失败次数清零
		editor.commit();
	}
	
	/**
	 * 更新view接口
	 */
	public interface InvalidateViewListener{
		void invalidateView();
	}

}
