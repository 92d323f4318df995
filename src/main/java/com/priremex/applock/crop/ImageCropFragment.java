/*
 * Crops a picture chosen by the host activity and writes the crop to a file. When attached, the
 * fragment asks its OnImageCropListener host for a bundle that holds the image URI, the result
 * size and an optional save path. It reads the EXIF rotation and the source size, and on each
 * resume it decodes a screen-sized preview into the CropImageView. On confirm, a background thread
 * maps the on-screen crop back to the file's own pixel grid. It decodes that region at a sample
 * size fitted to the result size, rotates it upright, saves it as PNG and hands the path back
 * through a Handler that also dismisses the host's progress dialog.
 */
package com.priremex.applock.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.priremex.applock.style.Style;
import com.edmodo.cropper.CropImageView;
import com.rcplatform.moreapp.util.RCImageUtils;
import com.rcplatform.myphoto.applock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

/**
 * The host activity must be an ImageCropActivity for its dialog calls and should implement
 * OnImageCropListener, which initData needs during attach.
 */
public class ImageCropFragment extends Fragment {
    private final static int PICTURE_SAVE_QUALITY = 100;
    private final static int MAX_IMAGE_WIDTH = 720;

    private final static int RATIO_FOUR = 100;
    private final static int RATIO_THREE = 75;
    private final static int ANGLE_90 = 90;
    private final static int ANGLE_180 = 180;
    private final static int ANGLE_270 = 270;
    private final static int ANGLE_CIRCLE = 360;
    private final static int A_SECOND = 1000;

    private static final String END_GIF = ".gif";
    private static final String END_BMP = ".bmp";
    private final static int MSG_WHAT_CROP_SUCCESS = 1003;
    private final static int MSG_WHAT_CROP_FAIL = 1004;
    /**
     * Width and height bound passed to the preview decoder: the screen width, capped at
     * MAX_IMAGE_WIDTH.
     */
    private int mSourceBitmapReqWidth;

    private ExifInterface mImageExif;
    /**
     * EXIF rotation in degrees, always 0, 90, 180 or 270 as set by getImageRotate.
     */
    private int mRotate;
    private CropImageView mCIV;
    private String mPath;
    private OnImageCropListener mImageCropListener;
    private Bitmap mBitmap;
    /**
     * Receives results from the crop thread and runs them on the thread whose looper the Handler
     * was created with.
     */
    private Handler mHandler = new Handler() {
        // Returns early if the fragment is no longer attached. Otherwise it reports the saved path
        // to the listener on success or shows a toast on failure, and in both cases it dismisses
        // the dialog opened by handleConfirm.
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_CROP_SUCCESS:
                    String filePath = (String) msg.obj;
                    if (mImageCropListener != null) {
                        mImageCropListener.onImageCroped(filePath);
                    }
                    break;
                case MSG_WHAT_CROP_FAIL:
                    Toast.makeText(getActivity(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
            ((ImageCropActivity) getActivity()).dismissDialog();
        }


    };

    /**
     * Source image size in display orientation, so at 90 or 270 degrees these are the file's
     * height and width swapped.
     */
    private int mSourceWidth, mSourceHeight;
    private String mSavePath;
    private Size mResultSize;
    private Uri mImageUri;
    /**
     * Keys of the bundle the host returns from onImageCroperCreate.
     */
    public static final String RESULT_SAVE_PATH = "result_save_path";
    public static final String RESULT_SIZE = "result_size";
    public static final String IMAGE_URI = "uri";
    public static final String CROP_STYLE = "crop_mode";
    public static final String STYLE_ANY = "change";
    public static final String STYLE_ONE_ONE = "1:1";
    public static final String STYLE_FOUR_THREE = "4:3";
    public static final String STYLE_THREE_FOUR = "3:4";
    public static final String SHOW_HELP = "show_help";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The listener must be assigned before initData runs, because initData calls it at once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnImageCropListener) {
            mImageCropListener = (OnImageCropListener) activity;
        }
        initData();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout holding the CropImageView and sets up the action bar. The crop view's
     * aspect ratio is set later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_image_handle, container, false);

        initView(contentView);
        initActionbar();
        return contentView;
    }

    /**
     * Shows an up arrow with no home icon or logo, through either the support or the framework
     * action bar depending on the host type.
     */
    private void initActionbar() {
        setHasOptionsMenu(true);
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // android 5.0效果
            actionbar.setElevation(0);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayUseLogoEnabled(false);
        } else {
            android.app.ActionBar actionbar = getActivity().getActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayUseLogoEnabled(false);
        }
    }

    private void initView(View contentView) {
        initCropView(contentView);
    }

    private void initCropView(View contentView) {
        mCIV = (CropImageView) contentView.findViewById(R.id.civ_image);
    }

    /**
     * True for both large and extra-large screen size classes, since the masked size value is
     * compared with >=.
     */
    protected boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private int resId;

    /**
     * Uses reflection to clear ViewConfiguration's private permanent-menu-key flag, so the
     * overflow menu shows even on devices with a menu key. Any failure, such as the field being
     * absent, is ignored.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 强制显示溢出菜单
        try {
            ViewConfiguration config = ViewConfiguration.get(view.getContext());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The aspect ratio of the crop frame follows the current Style layout id. Two ids use
        // fixed ratios, two use the screen's width to height, and every other id uses a square.
        // The ratio is always locked.
        resId = Style.currentlayoutId;
        if (resId == 1002) {
            mCIV.setAspectRatio(52 * 12, 70 * 12);
        } else if (resId == 1006) {
            mCIV.setAspectRatio(248, 432);
        } else if (resId == 1007 || resId == 1009) {
            mCIV.setAspectRatio(width, height);
        } else {
            mCIV.setAspectRatio(1, 1);
        }
        mCIV.setFixedAspectRatio(true);

    }


    /**
     * Runs from onAttach and needs the host to implement OnImageCropListener, because the listener
     * is called without a null check. A null filtered path (empty, gif or bmp) returns early and
     * leaves the sizes and rotation at 0.
     */
    private void initData() {
        Bundle paramsBundle = mImageCropListener.onImageCroperCreate();
        mSavePath = paramsBundle.getString(RESULT_SAVE_PATH);
        mResultSize = (Size) paramsBundle.getSerializable(RESULT_SIZE);
        mImageUri = (Uri) paramsBundle.getParcelable(IMAGE_URI);
        mPath = RCImageUtils.getRealPath(getActivity(), mImageUri);
        mPath = filterPath(mPath);
        if (mPath == null) {
            return;
        }
        if (!TextUtils.isEmpty(mPath)) {
            try {
                mRotate = getImageRotate(mPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt = RCImageUtils.getImageSourceOptions(opt, new File(mPath));
            // The EXIF rotation means the stored pixels are turned. For example, a 4000x3000 file
            // tagged 90 is treated as 3000 wide and 4000 high.
            if (mRotate == ANGLE_90 || mRotate == ANGLE_270) {
                mSourceWidth = opt.outHeight;
                mSourceHeight = opt.outWidth;
            } else {
                mSourceWidth = opt.outWidth;
                mSourceHeight = opt.outHeight;
            }
            // For example, a 1080-pixel-wide screen gives a preview bound of 720, and a 600-pixel
            // screen keeps 600.
            mSourceBitmapReqWidth = getScreenSize()[0];  //最大宽为在MAX_IMAGE_WIDTH以内避免加载图片内存不够
            if(mSourceBitmapReqWidth > MAX_IMAGE_WIDTH){
                mSourceBitmapReqWidth = MAX_IMAGE_WIDTH;
            }
       }


    }

    /**
     * Maps the EXIF orientation tag to degrees. A missing tag, flips, transposes and any read
     * error all give 0.
     */
    private int getImageRotate(String path) {
        int rotation = 0;
        try {
            mImageExif = new ExifInterface(path);
            int exifOrientation = mImageExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = ANGLE_90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = ANGLE_180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = ANGLE_270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Throws when decoding fails, so onResume can report onImageCreateFail to the host. The
     * preview is decoded again on each resume because onPause drops mBitmap.
     */
    private void initSourceBitmap() throws Exception {
        mBitmap = RCImageUtils.decodeSampledBitmapFromFile(mPath, mSourceBitmapReqWidth, mSourceBitmapReqWidth, mRotate);
        if (mBitmap == null) {
            throw new Exception();
        }
        mCIV.setImageBitmap(mBitmap);
        System.gc();
    }

    private String filterPath(String path) {
        String result = path;
        if (TextUtils.isEmpty(path)) {
            result = null;
        } else {

            if (path.startsWith("file://")) {
                result = result.substring(("file://").length());
            } else if (path.startsWith("content://")) {
                result = result.substring(("content://").length());
            }
            if (mPath.toLowerCase().endsWith(END_GIF) || mPath.toLowerCase().endsWith(END_BMP)) {
                result = null;
            }
        }
        return result;
    }

    private Bitmap getScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        if (sourceWidth < maxWidth && sourceHeight < maxHeight) {

            float scaleWidth = (float) maxWidth / sourceWidth;
            float scaleHeight = (float) maxHeight / sourceHeight;
            float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (sourceWidth * scale), (int) (sourceHeight * scale), false);
            bitmap.recycle();
            return scaledBitmap;
        } else {
            return bitmap;
        }


    }

    /**
     * A decode failure goes to the host instead of leaving an empty crop view.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            initSourceBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            if (mImageCropListener != null) {
                mImageCropListener.onImageCreateFail();
            }
        }
    }

    /**
     * Releases the fragment's reference to the preview so it can be collected while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mBitmap = null;
        System.gc();
    }

    /**
     * 获取屏幕尺寸
     */
    private int[] getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Opens the host dialog before starting the crop thread. The Handler closes it after either
     * result.
     */
    public void handleConfirm() {
        if (getActivity() != null) {
            ((ImageCropActivity) getActivity()).showDialog();
            processCropImage();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.crop, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 图片进行裁剪.
     *
     * @throws IOException
     */
    private String cropImage() throws IOException {
        // The crop rectangle is first scaled from preview pixels to full-size display coordinates.
        // It is then turned into the file's unrotated coordinates, because BitmapRegionDecoder
        // reads the file as stored.
        Rect cropRect = getSourceImageCropRect();
        cropRect = rotateRect(cropRect, mRotate);
        Bitmap bitmap = cropByRect(mResultSize, cropRect);

        // Passing true recycles the cropped bitmap after it is written, since nothing else keeps
        // it.
        String tempPath = saveBitmap(bitmap, true);

        if (tempPath != null) {
            return tempPath;
        } else {
            throw new IOException();
        }
    }

    /**
     * @param bitmap
     * @return 是否需要做copy bitmap处理，如果bitmap相等说明没有做过任何处理，所以需要copy，否则会报错
     */
    private boolean isBitmapNeedCopy(Bitmap bitmap) {
        return bitmap == mBitmap;
    }

    /**
     * 直接裁剪CropImageView中的已有图片
     */
    private Bitmap crop() {
        return mCIV.getCroppedImage();
    }


    /**
     * 获取在原图上的裁剪区域
     */
    private Rect getCropRect() {
        RectF acturalRectF = mCIV.getActualCropRect();
        return new Rect((int) acturalRectF.left, (int) acturalRectF.top, (int) acturalRectF.right, (int) acturalRectF.bottom);
    }

    /**
     * 存储bitmap
     *
     * @param bitmap
     * @return 存储路径
     */
    private String saveBitmap(Bitmap bitmap, boolean needRecyle) throws IOException {
        // The file goes to the host-supplied path, or to FileUtil's temporary path when the host
        // gave none.
        String tempFilePath = getSavePath();
        if (tempFilePath != null) {

            File file = new File(tempFilePath);
            createFile(file);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, PICTURE_SAVE_QUALITY, fos);

                fos.flush();
            } finally {
                fos.close();
            }
            if (needRecyle) {     // 可能存在没拷贝但需要回收的bitmap
                bitmap.recycle();
            }
        }
        return tempFilePath;
    }

    private String getSavePath() {
        return mSavePath == null ? FileUtil.getTempFilePath() : mSavePath;
    }

    /**
     * Creates missing parent directories. An existing file is not an error, and the stream opened
     * afterwards overwrites it.
     */
    private void createFile(File file) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
    }

    /**
     * 根据角度将cropRect进行角度计算
     *
     * @param rect
     * @param rotate
     */
    private Rect rotateRect(Rect rect, int rotate) {
        // Maps a display-oriented rectangle back to the file's pixel grid. Example at 90 degrees
        // with a 4000x3000 file, so mSourceWidth is 3000: display rect (0,0)-(1000,500) becomes
        // left 0, right 500, top 2000, bottom 3000. A rotation of 0 or 360 returns the same Rect
        // object.
        int left, right, top, bottom;
        Rect rotatedRect = rect;
        if (rotate != 0 && rotate != ANGLE_CIRCLE) {
            left = rect.left;
            right = rect.right;
            top = rect.top;
            bottom = rect.bottom;
            rotatedRect = new Rect();
            switch (rotate) {
                case ANGLE_90:
                    rotatedRect.top = mSourceWidth - right;
                    rotatedRect.bottom = mSourceWidth - left;
                    rotatedRect.left = top;
                    rotatedRect.right = bottom;
                    break;
                case ANGLE_180:
                    rotatedRect.top = mSourceHeight - bottom;
                    rotatedRect.bottom = mSourceHeight - top;
                    rotatedRect.left = mSourceWidth - right;
                    rotatedRect.right = mSourceWidth - left;
                    break;
                case ANGLE_270:
                    rotatedRect.top = left;
                    rotatedRect.bottom = right;
                    rotatedRect.left = mSourceHeight - bottom;
                    rotatedRect.right = mSourceHeight - top;
                    break;
            }
        }
        return rotatedRect;
    }

    /**
     * Decodes only the crop region, reduced by getSampleSize, so the full-resolution image is
     * never loaded whole. The region decoder is released right after the single decode.
     */
    private Bitmap cropByRect(Size resultSize, Rect cropRect) throws IOException {
        BitmapRegionDecoder reginDecoder = BitmapRegionDecoder.newInstance(mPath, false);
        int sampleSize = getSampleSize(resultSize, cropRect);
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        Bitmap tempBitmap = reginDecoder.decodeRegion(cropRect, opts);
        reginDecoder.recycle();
        Bitmap result = tempBitmap;
        // The region comes out in file orientation. It is rotated by mRotate into display
        // orientation, and the unrotated copy is recycled.
        if (mRotate != 0) {    // 根据角度进行旋转
            result = rotateBitmap(tempBitmap);
            tempBitmap.recycle();
            System.gc();
        }
        return result;
    }


    /**
     * Rotates about the bitmap's centre. createBitmap sizes the result to the rotated bounds, so
     * at 90 or 270 degrees the width and height swap.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix mt = new Matrix();
        mt.postRotate(mRotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mt, false);
    }

    /**
     * cropRect is in file orientation here, while resultSize is in display orientation, so at 90
     * or 270 the sides are swapped back before comparing. Example: crop 2000x1500 against 720x540
     * gives ceil(2.78) = 3 on both axes, so the sample is 3. The larger of the two wins, so
     * neither side ends up above the result size unless the decoder rounds the sample down to a
     * power of two, and the sample never drops below 1.
     */
    private int getSampleSize(Size resultSize, Rect cropRect) {
        int width, height;
        if (mRotate == ANGLE_90 || mRotate == ANGLE_270) {
            width = cropRect.height();
            height = cropRect.width();
        } else {
            width = cropRect.width();
            height = cropRect.height();
        }
        int widthSample = (int) Math.ceil((float) width / resultSize.getWidth());
        int heightSample = (int) Math.ceil((float) height / resultSize.getHeight());
        widthSample = widthSample > heightSample ? widthSample : heightSample;
        return widthSample < 1 ? 1 : widthSample;
    }

    /**
     * Needs mBitmap, so it is valid only after a successful initSourceBitmap. Example:
     * mSourceWidth 3000 and a 720-wide preview give a zoom of about 4.17, so a crop left edge of
     * 100 maps to 416. Right and bottom are built from the already-truncated left and top plus the
     * scaled size.
     */
    private Rect getSourceImageCropRect() {
        float zoomWidth, zoomHeight;

        zoomWidth = (float) mSourceWidth / mBitmap.getWidth();
        zoomHeight = (float) mSourceHeight / mBitmap.getHeight();
        RectF cropRect = mCIV.getActualCropRect();
        int left, right, top, bottom;
        left = (int) (cropRect.left * zoomWidth);
        right = (int) (left + cropRect.width() * zoomWidth);
        top = (int) (cropRect.top * zoomHeight);
        bottom = (int) (top + cropRect.height() * zoomHeight);
        return new Rect(left, top, right, bottom);
    }

    private long getImageCreateTime() {
        Cursor cursor = null;
        long createTime = System.currentTimeMillis();
        try {
            String[] projection = {MediaStore.Images.ImageColumns.DATE_ADDED};
            ContentResolver cr = getActivity().getContentResolver();
            cursor = cr.query(mImageUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int timeIndex = cursor.getColumnIndex(projection[0]);
                long time = cursor.getLong(timeIndex);
                if (time > 0) {
                    createTime = time * A_SECOND;
                }
                Log.e("time", "" + new Date(createTime));
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return createTime;
    }


    /**
     * Runs the decode, crop and save off the calling thread. It catches Throwable so that an
     * OutOfMemoryError also ends in the fail message and the dialog is closed.
     */
    private void processCropImage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String path = cropImage();
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_WHAT_CROP_SUCCESS;
                    msg.obj = path;
                    mHandler.sendMessage(msg);

                } catch (Throwable e) {

                    mHandler.sendEmptyMessage(MSG_WHAT_CROP_FAIL);

                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * The save item starts the crop, and the up arrow reports a cancel. Every item is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {   // 设置图片
            handleConfirm();

        } else if (item.getItemId() == android.R.id.home) {
            if (mImageCropListener != null) {
                mImageCropListener.onImageCropCancel();
            }
        }
        return true;
    }


    /**
     * Clears the listener so the Handler and onResume skip callbacks once the host is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mImageCropListener = null;
    }

    /**
     * Contract with the host. onImageCroperCreate supplies the bundle keyed by RESULT_SAVE_PATH,
     * RESULT_SIZE and IMAGE_URI. onImageCroped receives the saved file path. onImageCreateFail
     * reports a preview that could not be decoded, and onImageCropCancel reports the up arrow.
     */
    public interface OnImageCropListener {
        public void onImageCroped(String path);

        public void onImageCropCancel();

        public void onImageCreateFail();

        public Bundle onImageCroperCreate();

    }
}
