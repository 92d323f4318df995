/*
 * Gives one short buzz: the pattern waits 0 ms and then vibrates for 50 ms, and the repeat index
 * of -1 plays it once without looping.
 */
package com.priremex.applock.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class MakeVibrate {
     private Context context;   
     public MakeVibrate(Context context) {  
            this.context = context;  
        }   
     public void vibrate(){  
         // 获取短震动提示音             
         Vibrator vibrator;             
         vibrator = (Vibrator)context.getSystemService(Service.VIBRATOR_SERVICE);             
         long[] pattern = { 0, 50};   // OFF/ON短震
         vibrator.vibrate( pattern, -1 );  
    }  
}
