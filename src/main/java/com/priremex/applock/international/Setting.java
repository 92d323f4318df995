/*
 * Preference screen for the lock: switches to turn the lock off, pick picture or digital password,
 * and toggle uninstall protection, plus entries to change the password, set a recovery email and
 * mail the passwords. Its state lives in the "applock" preferences, which initView reads back on
 * every resume and the change handlers write through editor. Turning a protecting switch off is
 * not done here: it opens CheckPwdActivity with the switch's key, and the box is refreshed from
 * storage on return. A FailureBean holding failed-attempt data is loaded on resume and saved on
 * pause, and its callback re-enables the change-password entry through a Handler.
 */
package com.priremex.applock.international;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.widget.Toast;

import com.priremex.applock.bean.FailureBean;
import com.priremex.applock.constant.Constant;
import com.priremex.applock.constant.PreferenceProxy;
import com.priremex.applock.view.PicPwdView;
import com.priremex.applock.view.SetEmailDialog;
import com.rcplatform.myphoto.applock.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Setting extends PreferenceActivity implements Preference.OnPreferenceClickListener,Preference.OnPreferenceChangeListener,FailureBean.InvalidateViewListener{
    private CheckBoxPreference closeLock;  // 是否关闭应用锁
    private CheckBoxPreference changeLock; // 是否改变应用锁
    private CheckBoxPreference protectapp; // 是否开启防卸载功能
    private Preference changePwd; // 修改密码和切换密码类型
    private Preference setEmail;
    private Preference restoreEmail;
    /**
     * editor and pre open the same "applock" file, so values committed through editor are what
     * initView reads.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences pre;
    /**
     * Message code that the handler maps to re-enabling changePwd.
     */
    private static final int ENABLE = 0;
    /** 关闭应用锁 */
    public static final String CLOSELOCK = "closelock";
    /** 防卸载功能 **/
    public static final String PROTECTAPP = "protectapp";
    /**
     * Kept so onPause can dismiss the email dialog if it is still showing.
     */
    private SetEmailDialog sed;
    private FailureBean fb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        editor = getSharedPreferences("applock",MODE_PRIVATE).edit();
        pre = getSharedPreferences("applock",MODE_PRIVATE);
        findViews();
        addListener();
        fb = new FailureBean(this);
        // This activity is registered as the listener; its invalidateView posts to the handler
        // rather than touching the preference directly.
        fb.setIvl(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Failure data is saved before leaving, and an open email dialog is dismissed so it does
        // not outlive the screen.
        fb.saveData();
        if(sed!=null&&sed.isShowing()){
            sed.dismiss();
            sed = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Failure data is reloaded before the check below, since isFailureTimeOver reads it;
        // changePwd stays disabled until fb reports the time as over.
        fb.initData();
        // Rereading on each resume picks up values committed while CheckPwdActivity or a password
        // screen was in front.
        initView();
        changePwd.setEnabled(fb.isFailureTimeOver());
    }

    private void findViews(){
        closeLock = (CheckBoxPreference) findPreference(CLOSELOCK);
        changeLock = (CheckBoxPreference)findPreference("changelock");
        protectapp = (CheckBoxPreference) findPreference(PROTECTAPP);
        changePwd = findPreference("changepwd");
        setEmail = findPreference("setemail");
        restoreEmail = findPreference("restoreemail");
    }

    private void addListener(){
        closeLock.setOnPreferenceChangeListener(this);
        changeLock.setOnPreferenceChangeListener(this);
        changePwd.setOnPreferenceClickListener(this);
        protectapp.setOnPreferenceChangeListener(this);
        setEmail.setOnPreferenceClickListener(this);
        restoreEmail.setOnPreferenceClickListener(this);
    }

    private void initView(){
        
        // closelock 保存的是与复选框相反的值
        closeLock.setChecked(!pre.getBoolean(CLOSELOCK, false));
        // When isfirstpic (defaulting to Constant.ISFIRSTPIC_DEF) is true, the box shows the
        // negation of that default instead of the stored changelock value.
        changeLock.setChecked(pre.getBoolean("isfirstpic", Constant.ISFIRSTPIC_DEF)?!Constant.ISFIRSTPIC_DEF:pre.getBoolean("changelock", false));
        
        // The title chosen here is what onPreferenceClick compares against, so it decides which
        // password screen opens.
        changePwd.setTitle(changeLock.isChecked()?R.string.change_pic_pwd:R.string.change_digital_pwd);
        changePwd.setSummary(changeLock.isChecked()?"":getResources().getString(R.string.change_digital_pwd_summary));
        // Uninstall protection defaults to on and is greyed out while closelock is true.
        protectapp.setChecked(pre.getBoolean(PROTECTAPP, true));
        protectapp.setEnabled(!pre.getBoolean(CLOSELOCK, false));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dispatch by key; for changePwd the current title text picks the digital or the picture
        // password screen.
        if(preference.getKey().equals(changePwd.getKey())){
            if(getResources().getString(R.string.change_digital_pwd).equals(changePwd.getTitle().toString())){
                startActivity(new Intent(this, DigitalPwdActivity.class));
            }else if(getResources().getString(R.string.change_pic_pwd).equals(changePwd.getTitle().toString())){
                startActivity(new Intent(this, PicPwdActivity.class));
            }
        }else if(preference.getKey().equals(setEmail.getKey())){
            sed = new SetEmailDialog(this);
        }else if(preference.getKey().equals(restoreEmail.getKey())){
            // The picture is written to external storage, so without mounted storage only a toast
            // is shown; a null URI means createBitmap already reported an error.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                Uri uri = createBitmap();
                if(uri!=null){
                    sendEmail(uri);
                }
            }else{
                Toast.makeText(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    /**
     * Renders the picture-password view to AppLock/Temp.png on external storage, registers it with
     * the media store and returns its file URI, or shows a toast and returns null on any error.
     */
    private Uri createBitmap() {
        FileOutputStream out = null;
        Uri uri = null;
        try {
            PicPwdView ppv = new PicPwdView(this);
            Bitmap bmp = ppv.getBitmap();
            File picFolder = new File(Environment.getExternalStorageDirectory().toString()+"/AppLock");
            if(!picFolder.exists()){
                picFolder.mkdirs();
            }
            String fileName = "Temp.png";
            File file_new = new File(Environment.getExternalStorageDirectory().toString()+"/AppLock/"+fileName);
            ContentResolver cr = getContentResolver();
            // Removing an existing media row for this path before recreating the file keeps
            // repeated exports from leaving duplicate entries.
            cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file_new.getPath()});
            if(file_new.exists()){
                file_new.delete();
            }
            file_new.createNewFile();
            out = new FileOutputStream(file_new);
            
            // PNG is lossless, so the quality value of 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            
            // The bitmap is recycled right after compressing, as nothing reads it afterwards.
            bmp.recycle();
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATA, file_new.getPath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            
            // The scan broadcast asks the media scanner to index the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file_new));
            sendBroadcast(mediaScanIntent);
            
            uri = Uri.fromFile(file_new);
            return uri;
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(this, R.string.unknow_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }finally{
            // The stream is closed whether writing succeeded or failed.
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    @SuppressWarnings("deprecation")
    private void sendEmail(Uri uri){
        try{
            String [] reciver = new String[]{pre.getString("email", "")};
            String mySbuject = getResources().getString(R.string.email_pwd_restore);
            StringBuffer bodyBuffer = new StringBuffer();
            bodyBuffer.append(getResources().getString(R.string.pwd_digital)).append(": ").append(pre.getString("pwd", ""));
            bodyBuffer.append("\n");
            bodyBuffer.append(getResources().getString(R.string.pwd_pic)).append(": ");
            String picPwd = pre.getString("picpwd", Constant.PIC_PWD_DEF);
            if(picPwd!=null){
                // Each character gets a trailing '>' and the last one is then removed, so "2581"
                // becomes "2>5>8>1".
                for(int i = 0 ; i < picPwd.length() ; i++){
                    bodyBuffer.append(picPwd.substring(i, i+1)).append('>');
                }
                bodyBuffer.deleteCharAt(bodyBuffer.length()-1);
            }else{
                bodyBuffer.append(getResources().getString(R.string.no_pic_pwd));
            }

            Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);

            myIntent.setType("application/octet-stream");
            myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
            myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
            myIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyBuffer.toString());
            myIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(myIntent, ""));
        }catch(Resources.NotFoundException e){
            Toast.makeText(this, R.string.no_mail, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unchecking closeLock only opens CheckPwdActivity and writes nothing here. Checking takes
        // effect at once: the inverted value is stored, the proxy lock flag is set, protectapp is
        // enabled and AppLockService is started.
        if(preference.getKey().equals(closeLock.getKey())){
            if(!(Boolean)newValue){
                Intent i = new Intent(Setting.this,CheckPwdActivity.class);
                i.putExtra("name", Setting.class.toString());
                i.putExtra("key", CLOSELOCK);
                startActivity(i);
            }else{
                closeLock.setChecked((Boolean)newValue);
                // Stored inverted, matching how initView reads closelock back into the box.
                editor.putBoolean(CLOSELOCK, !(Boolean)newValue);
                editor.commit();
                PreferenceProxy.getInstance(this).setLock(true);
                protectapp.setEnabled(true);
                startService(new Intent(this, AppLockService.class));
            }

        }else if(preference.getKey().equals(changeLock.getKey())){
            // Choosing picture mode while isfirstpic is true opens PicPwdActivity instead of
            // saving changelock; otherwise the title, summary and stored value follow the new
            // state.
            if((Boolean)newValue&&pre.getBoolean("isfirstpic", Constant.ISFIRSTPIC_DEF)){
                startActivity(new Intent(this,PicPwdActivity.class));
            }else{
                changePwd.setTitle(((Boolean)newValue)?R.string.change_pic_pwd:R.string.change_digital_pwd);
                changePwd.setSummary(((Boolean)newValue)?"":getResources().getString(R.string.change_digital_pwd_summary));
                changeCheckBoxPreference(changeLock,"changelock",newValue);

            }
        }else if(preference.getKey().equals(protectapp.getKey())){
            // Same pattern as closeLock: turning protection off goes through CheckPwdActivity,
            // turning it on is saved at once.
            if(!(Boolean)newValue){
                Intent i = new Intent(this,CheckPwdActivity.class);
                i.putExtra("name", Setting.class.toString());
                i.putExtra("key", PROTECTAPP);
                startActivity(i);
            }else{
                changeCheckBoxPreference(protectapp,PROTECTAPP,newValue);
            }
        }
        // Returning true lets the preference accept the new value into its own state as well.
        return true;
    }

    /**
     * Sets the box and commits the same boolean under the given key, keeping screen and storage in
     * step.
     */
    private void changeCheckBoxPreference(CheckBoxPreference cbp, String whichPre, Object value){
        cbp.setChecked(((Boolean)value));
        editor.putBoolean(whichPre, (Boolean)value);
        editor.commit();
    }
    
    /**
     * Created on the main thread at field setup, so handleMessage runs there and can touch the
     * preference views.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case ENABLE:
                    changePwd.setEnabled(true);
                    break;
            }
        };
    };
    @Override
    public void invalidateView() {
        // Asks the handler to re-enable the change-password entry.
        handler.sendEmptyMessage(ENABLE);
    }
}
