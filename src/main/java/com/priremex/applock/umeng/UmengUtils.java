/*
 * Records named analytics events through the Umeng MobclickAgent library. Every helper funnels
 * into onEvent, which passes the context, a category and an event name to MobclickAgent.onEvent in
 * that order. Each nested class groups the events of one screen or flow under a CATE_NAME constant
 * and exposes one method per event. Callers therefore name an event by method, not by string.
 */
package com.priremex.applock.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {
	/**
	 * This is the single place that calls the library, so changing it changes how every helper
	 * records its event.
	 */
	public static void onEvent(Context context, String cateName, String eventName) {
		MobclickAgent.onEvent(context, cateName, eventName);		
	}
	
	/**
	 * The literal strings below are the recorded event names; editing one, even its spelling,
	 * records future events under a different name.
	 */
	public static class Initialize_ {
		public static final String CATE_NAME = "Initialize_";
		public static void setPdFirstDisplay(Context context) {
			onEvent(context, CATE_NAME, "Initialize_SetPd_First");
		}
		public static void setPdSecondSucceed(Context context) {
			onEvent(context, CATE_NAME, "Initialize_SetPd_Second_Succeed");
		}
		public static void setPdSecondError(Context context) {
			onEvent(context, CATE_NAME, "Initialize_SetPd_Second_Error");
		}
		public static void setQuestionDisplay(Context context) {
			onEvent(context, CATE_NAME, "Initialize_SecuirtyQuestion");
		}
		public static void setQuestionOK(Context context) {
			onEvent(context, CATE_NAME, "Initialize_SecurityQuestion_OKbutton");
		}
		public static void setQuestionInput(Context context) {
			onEvent(context, CATE_NAME, "Intialize_SecurityQuestion_Input");
		}
		public static void setQuestionSucceed(Context context) {
			onEvent(context, CATE_NAME, "Initialize_SecurityQuestion_Succeed");
		}
		public static void setQuestionError(Context context) {
			onEvent(context, CATE_NAME, "Initialize_SecurityQuestion_Error");
		}
	}
	
	public static class UnlockPage_ {
		public static final String CATE_NAME = "UnlockPage_";
		public static void forgetPassword(Context context) {
			onEvent(context, CATE_NAME, "ForgetPassword");
		}
		public static void display(Context context) {
			onEvent(context, CATE_NAME, "Display");
		}
	}
	
	public static class Settings_ {
		/**
		 * The category sent is "Setting_", not the class name.
		 */
		public static final String CATE_NAME = "Setting_";	
		public static void open(Context context) {
			onEvent(context, CATE_NAME, "Open");
		}
		public static void changePassword(Context context) {
			onEvent(context, CATE_NAME, "ChangePassword");
		}
		public static void visibility(Context context) {
			onEvent(context, CATE_NAME, "Visibility");
		}
		public static void safeQuestion(Context context) {
			onEvent(context, CATE_NAME, "SafeQuestion");
		}
		public static void display(Context context) {
			onEvent(context, CATE_NAME, "Display");
		}
	}
	
	/**
	 * These methods take a theme position. For example, themeClicked(context, 3) records
	 * "Theme_clicked_3" and selectImage(context, 3) records "Theme_3_SelectImageButton".
	 * StyleChooseActivity passes the grid position directly.
	 */
	public static class ThemesPage_ {
		public static final String CATE_NAME = "ThemesPage_";
		public static void themeClicked(Context context, int number) {
			onEvent(context, CATE_NAME,"Theme_clicked_"+number);
		}
		public static void themeSelected(Context context, int number) {
			onEvent(context, CATE_NAME,"Theme_selected_"+number);
		}
		public static void selectImage(Context context, int number) {
			onEvent(context, CATE_NAME,"Theme_"+number+"_SelectImageButton");
		}
		public static void display(Context context) {
			onEvent(context, CATE_NAME, "Display");
		}
	}
	
	public static class AppsPage_ {
		public static final String CATE_NAME = "AppsPage_";
		public static void lock(Context context) {
			onEvent(context, CATE_NAME, "Lock");
		}
		public static void unLock(Context context){
			onEvent(context, CATE_NAME, "unLock");
		}
		public static void android5Setting(Context context) {
			onEvent(context, CATE_NAME, "Android5Setting");
		}
		public static void android5Confirm(Context context) {
			onEvent(context, CATE_NAME, "Android5Setting_yes");
		}
		public static void android5Display(Context context) {
			onEvent(context, CATE_NAME, "Android5Setting_display");
		}
		public static void display(Context context) {
			onEvent(context, CATE_NAME, "Display");
		}
	}
	
	public static class FrontPage_ {
		public static final String CATE_NAME = "FrontPage_";
		public static void apps(Context context) {
			onEvent(context, CATE_NAME, "Apps");
		}
		public static void themes(Context context) {
			onEvent(context, CATE_NAME, "Themes");
		}
		public static void feedback(Context context) {
			onEvent(context, CATE_NAME, "Feedback");
		}
		public static void settings(Context context) {
			onEvent(context, CATE_NAME, "Setting");
		}
		/**
		 * Several page classes record an event with the same name, "Display"; only their category
		 * tells them apart.
		 */
		public static void display(Context context) {
			onEvent(context, CATE_NAME, "Display");
		}
	}

}
