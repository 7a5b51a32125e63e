/*
 * Lets the user pick images from device storage and returns their paths. init builds the slide
 * animations and calls getImages, which queries the media store for JPEG and PNG rows on a worker
 * thread. The scan groups those rows into one ImageFolder per parent directory, puts an all-images
 * entry at index 0, then runs data2View on the UI thread. data2View lists each folder's files into
 * two SparseArrays keyed by list position and shows the all-images grid. Choosing a row in the
 * folder list swaps in a fresh ImageMultipleChoiceAdapter for that folder, and the header's right
 * button returns the selected paths.
 */
package com.zallevan.school.imageMultipleChoice;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@InjectLayer(parent = R.id.content, value = R.layout.activity_image_multiple_choice)
public class ImageMultipleChoiceActivity extends ExtraActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ImageMultipleChoiceAdapter.OnChangeListener {

    /**
     * True from the start of the hide animation until its end callback; it keeps a second tap or
     * back press from restarting the slide-down part way through.
     */
    private boolean mHiding = false;

    @InjectView(R.id.id_bottom_ly)
    private View mBottomLy;
    @InjectView(R.id.id_choose_dir)
    private TextView mChooseDir;
    @InjectView(R.id.id_total_count)
    private TextView mImageCount;
    @InjectView(R.id.id_list_dir)
    private ListView mListDir;
    @InjectView(R.id.id_gridView)
    private GridView mGridView;
    @InjectView(R.id.id_list_layout)
    private View mListLayout;
    @InjectView
    private TextView selected_count;

    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;
    /**
     * 存储文件夹中的图片数量
     */
    private int mPicsSize;
    /**
     * 图片数量最多的文件夹
     */
    private File mImgDir;
    /**
     * 当前文件夹中的图片
     */
    private List<String> mImgs;
    /**
     * Both arrays are keyed by position in mImageFolders. Key 0 is the "所有图片" entry: its directory
     * is null and its paths are absolute. Other keys hold bare file names relative to their
     * directory.
     */
    private SparseArray<File> mFileSparseArray;
    private SparseArray<List<String>> mPathSparseArray;

    private ProgressDialog mProgressDialog;
    /**
     * 临时的辅助类，用于防止同一个文件夹的多次扫描
     */
    private ArrayList<String> mDirPaths;

    /**
     * 扫描拿到所有的图片文件夹
     */
    private List<ImageFolder> mImageFolders;
    private ImageMultipleChoiceAdapter mAdapter;
    /**
     * Maximum number of images that may be chosen, read from the launching intent; the default of
     * 1 puts the adapter into its single-choice branch.
     */
    private int photo_top_limit;

    /**
     * Sum of the per-folder file counts from the scan, shown on the all-images entry and in the
     * bottom bar; the worker thread writes it before data2View reads it.
     */
    int totalCount;

    @InjectInit
    protected void init() {
        setTitle("图片选择");
        setRight("确定");
        photo_top_limit = getIntent().getIntExtra("photo_top_limit", 1);
        // 隐藏的动画效果
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        // The hide animation moves the list down by its own full height over 250 ms; its end
        // callback below is what actually removes the layout.
        mHiddenAction.setDuration(250);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout is hidden only after the slide ends so the animation stays visible;
                // clearing mHiding here lets the list be toggled again.
                mListLayout.setVisibility(View.GONE);
                mHiding = false;
            }
        });

        // 展示的动画效果
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // The show animation is the reverse, starting one height below and ending in place.
        mShowAction.setDuration(250);

        mListDir.setOnItemClickListener(this);
        mBottomLy.setOnClickListener(this);
        // Called once here; the folder list, grid and counts are filled later from the UI thread
        // when the scan finishes.
        getImages();
    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得图片最多的那个文件夹
     */
    private void getImages() {
        // Without mounted external storage nothing is scanned, so the grid stays empty and the
        // confirm button returns an empty list because mAdapter stays null.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            showToast("暂无外部存储");
            return;
        }

        // 显示进度条
        mDirPaths = new ArrayList<>();
        mImageFolders = new ArrayList<>();
        totalCount = 0;
        // The dialog is dismissed in the UI-thread block posted at the end of the scan; on the
        // no-storage path above it is never shown.
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // The worker thread writes mDirPaths, mImageFolders, totalCount, mPicsSize and mImgDir
        // directly; the UI thread reads them only inside the runOnUiThread block posted after the
        // loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;

                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();

                // 只查询jpg和png的图片
                Cursor cursor = contentResolver.query(imageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);
                // Rows are sorted by DATE_MODIFIED with no direction, which SQL treats as
                // ascending. So firstImage is the oldest matching row, and each folder's cover is
                // its oldest row.
                Log.e("TAG", (cursor == null ? 0 : cursor.getCount()) + "");

                while (cursor != null && cursor.moveToNext()) {
                    // 获取图片的路径
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.e("TAG", path);

                    // 拿到第一张图片的路径
                    if (firstImage == null)
                        firstImage = path;
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // Rows whose directory is missing on disk are skipped, although firstImage may
                    // already have been taken from such a row.
                    if (parentFile == null || !parentFile.exists())
                        continue;

                    String dirPath = parentFile.getAbsolutePath();
                    // Each directory is added once, on its first row; later rows from the same
                    // directory, compared ignoring case, are skipped, so the cover stays that
                    // first row.
                    if (contains(dirPath))
                        continue;
                    mDirPaths.add(dirPath);
                    ImageFolder imageFolder = new ImageFolder();
                    imageFolder.setDir(dirPath);
                    imageFolder.setFirstImagePath(path);
                    // The count comes from listing the directory, not from the cursor, and the
                    // suffix test is case-sensitive, so a file named a.JPG is not counted.
                    String[] pics = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    });
                    // A folder that cannot be listed is left out.
                    if (pics == null)
                        continue;
                    int picSize = pics.length;
                    totalCount += picSize;
                    imageFolder.setCount(picSize);
                    mImageFolders.add(imageFolder);
                    // Keeps the directory with the most files; data2View only checks whether it
                    // was set, as the sign that some folder had files.
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }

                }
                // The all-images entry has no directory. Inserting it at index 0 shifts every real
                // folder to positions 1..n, which data2View and onItemClick rely on.
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.setFirstImagePath(firstImage);
                imageFolder.setName("所有图片");
                imageFolder.setCount(totalCount);
                mImageFolders.add(0, imageFolder);
                if (cursor != null)
                    cursor.close();

                mDirPaths = null;
                // 扫描完成，辅助的列表也就可以释放内存了
                // 在UI线程中显示扫描结果
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        data2View();
                        // data2View runs before the list adapter is set, and the folder list is
                        // filled even when data2View returned early after an empty scan.
                        mListDir.setAdapter(new FileAdapter(getActivity(), mImageFolders));
                        // Row 0, the all-images entry, is checked to match the grid data2View just
                        // showed.
                        mListDir.setItemChecked(0, true);
                        mProgressDialog.dismiss();
                    }
                });

            }
        }).start();

    }

    /**
     * 判断是否是已经存在的数据
     *
     * @param dirPath 具体路径
     * @return boolean
     */
    private boolean contains(String dirPath) {
        // Null, empty or blank input returns false; once the scan sets mDirPaths to null, every
        // call returns false.
        if (mDirPaths == null || mDirPaths.size() == 0 || TextUtil.isBlank(dirPath))
            return false;
        for (String item : mDirPaths) {
            // Paths equal when case is ignored count as the same folder, for example /sdcard/DCIM
            // and /sdcard/dcim.
            if (item.toLowerCase().equals(dirPath.toLowerCase()))
                return true;
        }
        return false;
    }


    /**
     * 为View绑定数据
     */
    private void data2View() {
        // mImgDir is set only when some scanned folder listed at least one file; otherwise the
        // grid, the sparse arrays and mAdapter stay unset.
        if (mImgDir == null) {
            showToast("一张图片没扫描到");
            return;
        }
        mFileSparseArray = new SparseArray<>();
        mPathSparseArray = new SparseArray<>();

        ArrayList<String> allImgs = new ArrayList<>();

        // Starts at 1 because index 0 is the all-images entry, which has no directory.
        for (int i = 1; i < mImageFolders.size(); i++) {
            ImageFolder item = mImageFolders.get(i);
            mImgDir = new File(item.getDir());
            // Each folder is listed again here, so the names can differ from the count taken
            // during the scan if files changed in between.
            mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".jpg") || filename.endsWith(".png")
                            || filename.endsWith(".jpeg"))
                        return true;
                    return false;
                }
            }));
            mFileSparseArray.put(i, mImgDir);
            mPathSparseArray.put(i, mImgs);
            for (String path : mImgs) {
                // For example, folder /a holding x.jpg and y.png gives key i the list [x.jpg,
                // y.png] and adds /a/x.jpg and /a/y.png to allImgs.
                allImgs.add(mImgDir.getAbsolutePath() + "/" + path);
            }
        }
        mFileSparseArray.put(0, null);
        mPathSparseArray.put(0, allImgs);
        // A null directory tells the adapter that allImgs already holds absolute paths.
        mAdapter = new ImageMultipleChoiceAdapter(this, allImgs, null, photo_top_limit, this);
        mGridView.setAdapter(mAdapter);

        mImageCount.setText(totalCount + "张");

        mChooseDir.setText("所有图片");
        selected_count.setText("0/" + photo_top_limit);
    }

    /**
     * Puts the paths selected in the current adapter into the "photo_path" string-list extra with
     * RESULT_OK, then finishes; with no adapter the list is empty.
     */
    @Override
    protected void onHeaderRightClick(View v) {
        //选择了几张图片
        ArrayList<String> selectedImages = mAdapter == null ? new ArrayList<String>() : mAdapter.getSelectedImage();
        Intent intent = new Intent();
        intent.putExtra("photo_path", selectedImages);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Tapping the bottom bar opens the folder list when it is gone, or starts the hide animation
     * when it is shown and not already hiding.
     */
    @Override
    public void onClick(View v) {
        if (mListLayout.getVisibility() == View.GONE) {
            mListLayout.setVisibility(View.VISIBLE);
            mListDir.startAnimation(mShowAction);
        } else if (mListLayout.getVisibility() == View.VISIBLE && !mHiding) {
            mHiding = true;
            mListDir.startAnimation(mHiddenAction);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.id_list_dir:
                for (int i = 0; i < mListDir.getAdapter().getCount() - 1; i++) {
                    mListDir.setItemChecked(i, false);
                }
                mListDir.setItemChecked(position, true);
                ImageFolder imageFolder = mImageFolders.get(position);
                // Entries cached by data2View are used when present; position 0 has a null
                // directory by design and uses the absolute paths in allImgs.
                mImgDir = mFileSparseArray.get(position);
                mImgs = mPathSparseArray.get(position);
                // A real folder with no cached entry is listed now and its result is cached under
                // its position.
                if (mImgDir == null && position != 0) {
                    mImgDir = new File(imageFolder.getDir());
                    mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }));
                    mFileSparseArray.put(position, mImgDir);
                    mPathSparseArray.put(position, mImgs);
                }
                // A new adapter starts with no selection, so choices made in the previous folder
                // are dropped and the counter resets to 0.
                mAdapter = new ImageMultipleChoiceAdapter(this, mImgs, mImgDir != null ? mImgDir.getAbsolutePath() : null, photo_top_limit, this);
                mGridView.setAdapter(mAdapter);

                mImageCount.setText(imageFolder.getCount() + "张");
                mChooseDir.setText(imageFolder.getName());
                selected_count.setText("0/" + photo_top_limit);
                // Choosing a folder also closes the list, through the same hide animation as the
                // bottom bar.
                mHiding = true;
                mListDir.startAnimation(mHiddenAction);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the folder list first and leaves the screen only when the list is gone;
        // while the list is sliding away, back is ignored.
        if (mListLayout.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else if (mListLayout.getVisibility() == View.VISIBLE && !mHiding) {
            mHiding = true;
            mListDir.startAnimation(mHiddenAction);
        }
    }

    @Override
    public void onChange(boolean selected) {
        // The text comes from the adapter's public count, so the boolean argument is not used; 3
        // selected with a limit of 9 shows "3/9".
        selected_count.setText(mAdapter.count + "/" + photo_top_limit);
    }
}
