/*
 * Lets the user pick pictures from the device's image store, up to MAX_NUM (an intent extra,
 * default 9), and returns their file paths to the caller. initData creates an all-images folder
 * and binds the grid adapter to it. getThumbnail then queries MediaStore newest first, adding
 * every path to that folder and grouping each path by its parent directory into mDirPaths. Each
 * tile's check button adds or removes its path in selectedPicture. That list drives the counter,
 * the selected state of the OK and preview buttons, the preview screen and the returned result. ok
 * and onActivityResult each put the list under INTENT_SELECTED_PICTURE with RESULT_OK and finish.
 */
package com.jaltelor.xf.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.jaltelor.xf.R;
import com.jaltelor.xf.util.base.BaseActivity;
import com.jaltelor.xf.util.dialog.ProgressBarDialogFragment;
import com.jaltelor.xf.util.utils.GlideHelper;
import com.jaltelor.xf.util.utils.MyConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的相册（选择图片界面）
 */
public class SelectPictureActivity extends BaseActivity {

    private TextView tv_cont;
    private Context context;

    private ProgressBarDialogFragment mProgressBarDialogFragment;
    private ContentResolver mContentResolver;

    /**
     * Maps a directory's absolute path to its index in mDirPaths, so each directory gets exactly
     * one folder during the scan.
     */
    private HashMap<String, Integer> tmpDir = new HashMap<String, Integer>();//文件价
    /**
     * Index 0 holds the all-images folder added in initData; directory folders follow in the order
     * they are first seen.
     */
    private ArrayList<ImageFloder> mDirPaths = new ArrayList<ImageFloder>();
    private ImageFloder currentImageFolder;//当前
    private ImageFloder imageAll;//所有
    private PictureAdapter adapter;
    /**
     * Selected file paths in tap order, shared by the grid tiles, preview, ok and the camera
     * result.
     */
    private ArrayList<String> selectedPicture = new ArrayList<String>();

    public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";
    /**
     * In single-pick mode this is the check button currently shown as selected, so it can be
     * cleared when another tile is picked.
     */
    private View selectedView;

    private GridView gridview;
    /**
     * Static, so every instance of this screen shares it; the tile click handler reads it.
     */
    public static int MAX_NUM;
    private TextView ok_tv, btn_pre;
    private RelativeLayout progressbarLl;

    /**
     * onActivityResult returns a result only while this is non-null.
     */
    private String cameraPath = null;

    @Override
    protected void initContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_select_pic_album);
    }

    @Override
    protected void initFindView() {
        ok_tv = findViewById(R.id.btn_ok);
        tv_cont = findViewById(R.id.tv_cont);
        btn_pre = findViewById(R.id.btn_pre);
        gridview = findViewById(R.id.gridview);
        progressbarLl = findViewById(R.id.progressbar_rel);
    }

    @Override
    public void initData() {
        // Read before the adapter exists, since every check tap compares against it.
        MAX_NUM = getIntent().getIntExtra("MAX_NUM", 9);
        context = this;
        mContentResolver = getContentResolver();

        imageAll = new ImageFloder();
        // The all-images folder is both the folder the grid shows and the first entry of
        // mDirPaths.
        currentImageFolder = imageAll;
        mDirPaths.add(currentImageFolder);

        adapter = new PictureAdapter();
        gridview.setAdapter(adapter);
        getThumbnail();
    }

    public void preview(View view) {
        // Does nothing when nothing is selected; otherwise the preview opens at the first selected
        // photo.
        if (selectedPicture != null && selectedPicture.size() > 0) {
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.putExtra("extra_current_item", 0);
            intent.putExtra("extra_photos", selectedPicture);
            startActivity(intent);
        }
    }

    public void ok(View view) {
        if (selectedPicture.size() == 0) {
            MyConfig.makeToast("请选择图片");
        } else {
            progressbarLl.setVisibility(View.VISIBLE);
            // Copies the selection into a new list before putting it in the result intent.
            ArrayList<String> selected = new ArrayList<String>();
            for (String imagePath : selectedPicture) {
                selected.add(imagePath);
            }
            Intent data = new Intent();
            data.putExtra(INTENT_SELECTED_PICTURE, selected);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data1) {
        super.onActivityResult(requestCode, resultCode, data1);
        // On RESULT_OK with cameraPath set, that path is appended to the current selection and the
        // whole list is returned.
        if (resultCode == RESULT_OK) {
            if (cameraPath != null) {
                selectedPicture.add(cameraPath);
                Intent data = new Intent();
                data.putExtra(INTENT_SELECTED_PICTURE, selectedPicture);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    //缩略图
    private void getThumbnail() {
        // Asks only for the file-path column, sorted by DATE_ADDED descending, so the newest
        // pictures come first in every folder.
        Cursor mCursor = mContentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Files.FileColumns.DATA}, "", null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (mCursor.moveToFirst()) {
            int index = mCursor
                    .getColumnIndex(MediaStore.Files.FileColumns.DATA);
            ImageFloder imageFloder = null;
            do {
                // 获取图片的路径
                String path = mCursor.getString(index);
                imageAll.images.add(new ImageItem(path));

                File parentFile = new File(path).getParentFile();
                // A path with no parent still counts in the all-images folder but joins no
                // directory folder. Inside this do-while loop, continue still reaches moveToNext.
                if (parentFile == null) {
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();
                // Example: /a/x.jpg then /a/y.jpg. The first creates a folder at index 1 whose
                // first image is x.jpg; the second finds /a in tmpDir and joins that folder.
                if (tmpDir.containsKey(dirPath)) {
                    imageFloder = mDirPaths.get(tmpDir.get(dirPath));
                } else {
                    imageFloder = new ImageFloder();
                    imageFloder.setFirstImagePath(path);
                    mDirPaths.add(imageFloder);
                    // indexOf runs after add, so it yields the new folder's position at the end of
                    // the list.
                    tmpDir.put(dirPath, mDirPaths.indexOf(imageFloder));
                }
                imageFloder.images.add(new ImageItem(path));
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        // Drops the directory map once the folders are built; getThumbnail is called only from
        // initData.
        tmpDir = null;
    }

    class ImageItem {
        String path;

        public ImageItem(String path) {
            this.path = path;
        }
    }

    /**
     * A group of images, either every image or one directory's, with the path of its first and
     * therefore newest image.
     */
    class ImageFloder {// 文件夹
        public List<ImageItem> images = new ArrayList<ImageItem>();
        private String dir;
        private String firstImagePath;
        private String name;

        public String getDir() {
            return dir;
        }

        public String getFirstImagePath() {
            return firstImagePath;
        }

        public void setFirstImagePath(String firstImagePath) {
            this.firstImagePath = firstImagePath;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Shows the images of currentImageFolder. getItem returns null and getItemId returns 0 for
     * every position, so tiles work only by position.
     */
    class PictureAdapter extends BaseAdapter {

        public int getCount() {
            return currentImageFolder.images.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled tiles are reused through the ViewHolder stored in their tag; a tile is
            // inflated only when no view is passed in.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.layout_grid_item_picture, null);
                holder = new ViewHolder();
                holder.iv = convertView.findViewById(R.id.iv);
                holder.checkBox = convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.checkBox.setVisibility(View.VISIBLE);
            final ImageItem item = currentImageFolder.images.get(position);
            Glide.with(SelectPictureActivity.this)
                    .load("file://" + item.path)
                    .apply(GlideHelper.getOptionsNoRound())
                    .into(holder.iv);

            // Captured when the tile is bound; the click handler checks the list again instead of
            // using this value.
            final boolean flag = selectedPicture.contains(item.path);
            // A new listener is set on each bind, so a recycled tile always acts for the item it
            // now shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single-pick mode: the list is cleared first, so afterwards it holds at most
                    // the newly chosen path. Tapping the selected button deselects it and leaves
                    // the list empty.
                    if (MAX_NUM == 1) {
                        selectedPicture.clear();
                        // 如果控件已经被选中
                        if (v.isSelected()) {
                            v.setSelected(false);
                            selectedView = null;
                        } else {
                            // 原来选中的按钮，仍然是未选中状态
                            if (selectedView != null) {
                                selectedView.setSelected(false);
                            }
                            selectedView = v;
                            selectedPicture.add(item.path);
                        }
                    } else {
                        // 未选中的图片数量已经达到了最大可选数量
                        if (!v.isSelected() && selectedPicture.size() + 1 > MAX_NUM) {
                            MyConfig.makeToast(getResources().getString(R.string.chose_at_most) + MAX_NUM + getResources().getString(R.string.sheet));
                            return;
                        }
                        if (selectedPicture.contains(item.path))
                            selectedPicture.remove(item.path);
                        else
                            selectedPicture.add(item.path);
                    }

                    // Any count above zero marks OK and preview as selected and shows the counter
                    // (3 selections show "3"); zero hides the counter.
                    int selectedCount = selectedPicture.size();
                    ok_tv.setSelected(selectedCount > 0);
                    btn_pre.setSelected(selectedCount > 0);

                    tv_cont.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
                    tv_cont.setText(selectedCount + "");

                    // Syncs the tapped button with the list; after a deselect in single-pick mode
                    // the list is empty, so the button ends unselected.
                    v.setSelected(selectedPicture.contains(item.path));
                }

            });
            // Sets the check state from the list at bind time, so a recycled tile does not keep
            // the previous item's state.
            holder.checkBox.setSelected(flag);
            return convertView;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Context reference kept for inflating tiles.
        context = null;
    }

    class ViewHolder {
        Button checkBox;
        ImageView iv;
    }


}
