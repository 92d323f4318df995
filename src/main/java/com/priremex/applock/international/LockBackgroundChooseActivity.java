/*
 * Lets the user pick the lock-screen background from a grid holding a "default" entry, saved
 * ".lbg" image files from a folder on external storage, and a final add tile. LoadBgsTask reads
 * the folder off the main thread and hands the list to BackgroundAdapter, which shows a check mark
 * on the current choice and a delete button on file entries. Tapping an entry saves it through
 * BackgroundKeeper at once. The add tile runs the album picker and then ImageCutActivity, and the
 * data string that comes back becomes the new background. The final choice is passed to
 * Background.changeBackground when the screen is destroyed.
 */
package com.priremex.applock.international;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.priremex.applock.bean.Background;
import com.priremex.applock.util.BackgroundKeeper;
import com.priremex.applock.util.BackgroundUtils;
import com.rcplatform.apps.image.ImageLoader;
import com.rcplatform.moreapp.util.ApplicationCallUtils;
import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LockBackgroundChooseActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Sentinel entry for the add tile. loadBackgrounds appends it last and addBackground inserts
     * before it, so onItemClick can treat the last position as this tile.
     */
    private static final String BACKGROUND_INSERT = "insert";
    private GridView gvBgs;
    /**
     * Holds "default", a file path, or the data string returned by ImageCutActivity. Adapter
     * entries are compared with it through equals.
     */
    private String currentBg;
    private BackgroundAdapter mAdapter;

    /**
     * The two request codes tell the pick step and the cut step apart in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 10000;
    private static final int REQUEST_CODE_CUT_IMAGE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_choose);
        // currentBg must be loaded before the grid draws any cell, because getView compares every
        // entry with it.
        initData();
        // BackgroundAdapter's constructor looks up R.id.text_title, so the content view must
        // already be set when this runs.
        initView();
        // The grid stays empty until onPostExecute hands the loaded list to the adapter.
        new LoadBgsTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // currentBg was already saved by setCurrentBackground; this applies the final choice once,
        // as the screen goes away.
        Background.changeBackground(currentBg);
    }

    private void initData() {
        currentBg = BackgroundKeeper.getBackground(getApplicationContext());
    }

    private void initView() {
        gvBgs = (GridView) findViewById(R.id.gv_bg);
        mAdapter = new BackgroundAdapter();
        gvBgs.setAdapter(mAdapter);
        gvBgs.setOnItemClickListener(this);
    }

    /**
     * Returns entries in display order: "default", then ".lbg" files newest first, then the add
     * sentinel. For example a.lbg (older), b.lbg (newer) and c.txt give ["default", ".../b.lbg",
     * ".../a.lbg", "insert"]. Without external storage the result is just ["default"].
     */
    private List<String> loadBackgrounds() {
        List<String> backgrounds = new ArrayList<String>();
        if (RCAppUtils.isExternalStorageEnable()) {
            backgrounds.add("default");
            File dir = new File(Environment.getExternalStorageDirectory(), ".rcplatform/applocker/backgrounds");
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                List<File> bgFiles = Arrays.asList(files);
                Collections.sort(bgFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file, File file2) {
                        // The arguments are swapped so that a larger lastModified sorts first,
                        // putting the newest file first.
                        return Long.compare(file2.lastModified(), file.lastModified());
                    }
                });
                for (File f : bgFiles) {
                    if (f.getName().endsWith(".lbg")) {
                        backgrounds.add(f.getPath());
                    }
                }
            } else {
                // Creates the folder and its parents when it is absent. That run then lists only
                // the default entry and the add tile.
                dir.mkdirs();
            }
            backgrounds.add(BACKGROUND_INSERT);
        } else {
            backgrounds.add("default");
        }
        return backgrounds;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position is taken as the add tile, so it opens the album picker instead of
        // selecting an entry.
        if (position == mAdapter.getCount() - 1) {
            ApplicationCallUtils.startAlbumImagePick(this, REQUEST_CODE_PICK_IMAGE);
        } else {
            String clickBg = (String) mAdapter.getItem(position);
            // Tapping the entry that is already current does nothing. Any other entry is saved,
            // and the grid is redrawn so the check mark moves.
            if (!isCurrentBackground(clickBg)) {
                setCurrentBackground(clickBg);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the in-memory choice and the stored setting together, so isCurrentBackground and the
     * saved value stay in step.
     */
    private void setCurrentBackground(String background) {
        currentBg = background;
        BackgroundKeeper.setBackground(getApplicationContext(), currentBg);
    }

    private boolean isCurrentBackground(String background) {
        return currentBg.equals(background);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or cut leaves the selection unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                Uri imageUri = data.getData();
                Intent intent = new Intent(this, ImageCutActivity.class);
                intent.setData(imageUri);
                // The chosen image URI goes to ImageCutActivity. Its result returns under
                // REQUEST_CODE_CUT_IMAGE.
                startActivityForResult(intent, REQUEST_CODE_CUT_IMAGE);
            } else if (requestCode == REQUEST_CODE_CUT_IMAGE) {
                // The cut result's data string becomes the current background and is added just
                // before the add tile.
                String background = data.getDataString();
                setCurrentBackground(background);
                mAdapter.addBackground(background);
            }
        }
    }


    /**
     * GridView Adapter
     */
    class BackgroundAdapter extends BaseAdapter implements View.OnClickListener{

        /**
         * One shared layout object, so every cell gets the same computed size.
         */
        private AbsListView.LayoutParams itemParams;
        private ImageLoader imageLoader;
        private List<String> mBgs;

        public BackgroundAdapter() {
            imageLoader = new ImageLoader(getApplicationContext());
            mBgs = new ArrayList<String>();
            int horspace = getResources().getDimensionPixelSize(R.dimen.background_gridview_horspacing);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Three columns with four horizontal gaps. For example, a width of 720 and spacing of
            // 10 give (720 - 40) / 3 = 226 px per cell.
            int itemWidth = (metrics.widthPixels - horspace * 4) / 3;
            // Scales the cell width by the ratio of the screen height, minus the title and status
            // bar, to the screen width. For example 226 * (1280 - 80) / 720 = 376.67, truncated to
            // 376.
            int itemHeight = (int) (itemWidth * ((float)(metrics.heightPixels - (findViewById(R.id.text_title).getHeight() + RCAppUtils.getStatusBarHeight(LockBackgroundChooseActivity.this))) / metrics.widthPixels));
            itemParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }

        @Override
        public int getCount() {
            return mBgs.size();
        }

        @Override
        public Object getItem(int position) {
            return mBgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Layout params are set only on newly inflated views; recycled views keep them.
                convertView = getLayoutInflater().inflate(R.layout.background_item, parent, false);
                convertView.setLayoutParams(itemParams);
            }
            String bgPath = (String) getItem(position);
            ImageButton ibDelete = (ImageButton) convertView.findViewById(R.id.ib_delete_bg);
            // The tag carries the entry's string, so onClick knows which entry's delete button was
            // pressed.
            ibDelete.setTag(bgPath);
            ibDelete.setOnClickListener(this);
            ImageView ivBg = (ImageView) convertView.findViewById(R.id.iv_bg);
            // Clears any bitmap left on a recycled view, so default and add cells never show
            // another entry's image.
            ivBg.setImageBitmap(null);
            // Default and add cells get no delete button and load no image. Only file entries go
            // through ImageLoader.
            if ("default".equals(bgPath)) {
                ibDelete.setVisibility(View.GONE);
            } else if (BACKGROUND_INSERT.equals(bgPath)) {
                ibDelete.setVisibility(View.GONE);
            } else {
                ibDelete.setVisibility(View.VISIBLE);
                ivBg.setBackgroundColor(Color.TRANSPARENT);
                imageLoader.DisplayImage(bgPath, ivBg);
            }
            // The check mark follows currentBg, so notifyDataSetChanged after a change moves it.
            convertView.findViewById(R.id.iv_checked).setVisibility(isCurrentBackground(bgPath) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        public void setBackgrounds(List<String> bgs) {
            mBgs.clear();
            mBgs.addAll(bgs);
            notifyDataSetChanged();
        }

        /**
         * Inserts at size - 1 so a new entry lands just before the add tile. The list must be
         * non-empty here, or the index is -1.
         */
        public void addBackground(String bg) {
            mBgs.add(mBgs.size() - 1, bg);
            notifyDataSetChanged();
        }

        /**
         * Removes the first entry equal to bg.
         */
        public void deleteBackground(String bg) {
            mBgs.remove(bg);
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ib_delete_bg) {
                String bgPath = (String) v.getTag();
                // Falls back to "default" before deleting, so currentBg never names a removed
                // entry.
                if (isCurrentBackground(bgPath)) {
                    setCurrentBackground("default");
                }
                // Deletes the stored background through BackgroundUtils, then drops it from the
                // grid.
                BackgroundUtils.deleteBackground(bgPath);
                deleteBackground(bgPath);
            }
        }
    }

    /**
     * 读取背景图片
     */
    class LoadBgsTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... voids) {
            // Runs on a worker thread, so file listing and sorting stay off the UI thread.
            return loadBackgrounds();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // Runs on the main thread and replaces the whole adapter list.
            mAdapter.setBackgrounds(result);
        }
    }
}
