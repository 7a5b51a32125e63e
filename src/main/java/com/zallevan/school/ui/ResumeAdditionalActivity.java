/*
 * Lets the user fill in the extra parts of a resume: education rows, practice rows, certificate
 * and label tags, a self-evaluation text and a picture grid. loadData fetches the resume, showData
 * fills every section from it, and then the labels are loaded separately. Add and edit screens are
 * opened with request codes and their results come back through onActivityResult, which updates
 * one row or reloads one tag group. The picture adapter is shared state: items with a url are
 * already stored remotely, items with a file are local picks, and save sends the evaluation,
 * remote urls and new files in one request.
 */
package com.zallevan.school.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.pc.ioc.inject.InjectBefore;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.R;
import com.zallevan.school.adapter.EditInfoImageAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.config.AppConfig;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.ProgressFileBody;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.CertificateVO;
import com.zallevan.school.vo.EducationVO;
import com.zallevan.school.vo.PracticeVO;
import com.zallevan.school.vo.ResumePostVO;
import com.zallevan.school.vo.ResumeVO;
import com.zallevan.school.vo.TagVO;
import com.zallevan.school.vo.UserHeadVO;
import com.zallevan.school.widget.PhotoDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 完善个人简历【教育背景/实践经历/证书等】
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_resume_additional)
public class ResumeAdditionalActivity extends ExtraActivity {

    //填写教育背景 request_code
    private static final int educational_add = 1;
    //填写实践经历 request_code
    private static final int practice_add = 2;
    //填写证书管理 request_code
    private static final int certificate_add = 3;
    //个人标签 request_code
    private static final int personal_label_add = 4;
    // 教育背景容器
    @InjectView
    private TableLayout educational_layout;
    //实践经历容器
    @InjectView
    private TableLayout practice_layout;
    //证书管理容器
    @InjectView
    private ViewGroup certificate_layout;
    //个人标签容器
    @InjectView
    private ViewGroup personal_label_layout;
    // 个人自评
    @InjectView
    private EditText personal_label_edit;
    // 照片列表
    @InjectView
    private GridView image_grid;

    private LayoutInflater mInflater;
    /**
     * Set by loadData; showData reads it once, later edits change only the views.
     */
    private ResumeVO mResumeVO;
    /**
     * A null item is treated as the add-picture slot in onItemClick; other items carry either a
     * remote url or a local file path.
     */
    private EditInfoImageAdapter adapter;
    /**
     * Collects urls of remote pictures the user removed from the grid.
     */
    private List<String> delete;

    /**
     * Runs before init, so the inflater and list exist before loadData can render rows.
     */
    @InjectBefore
    private void before() {
        mInflater = LayoutInflater.from(this);
        delete = new ArrayList<>();
    }

    @InjectInit
    private void init() {
        setTitle("完善简历");
        setRight("预览简历");
        adapter = new EditInfoImageAdapter(this);
        image_grid.setAdapter(adapter);
        loadData();
    }

    /**
     * 加载简历
     */
    private void loadData() {
        NetApi.User.forUserResume(new ResponseListener<ResponseVo<ResumeVO>>() {
            @Override
            public void onResponse(ResponseVo<ResumeVO> responseVo) {
                hideProgress();
                if (responseVo.isSuccess()) {
                    mResumeVO = responseVo.getVo();
                    // A successful response without a resume closes the screen, since there is
                    // nothing to complete.
                    if (mResumeVO == null) {
                        showToast("未读取到用户简历");
                        finish();
                    } else {
                        showData();
                    }
                    // Labels come from their own endpoint, so they are requested after the resume
                    // even on the closing path.
                    loadTags();
                } else {
                    showToast(responseVo.getMsg());
                    finish();
                }
            }
        });
    }

    /**
     * 展示简历
     */
    private void showData() {
        if (null != mResumeVO) {
            if (mResumeVO.certificatesBeanList != null) {
                // Certificates are turned into TagVO so showTags can render them exactly like
                // labels.
                List<TagVO> data = new ArrayList<>();
                for (CertificateVO certificateVO : mResumeVO.certificatesBeanList) {
                    data.add(new TagVO(certificateVO.certificateId, certificateVO.certificateName));
                }
                showTags(data, certificate_layout);
            }
            // 教育背景
            if (mResumeVO.educationsBeanList != null) {
                for (int i = 0; i < mResumeVO.educationsBeanList.size(); i++) {
                    final EducationVO educationVO = mResumeVO.educationsBeanList.get(i);
                    // Passing the list index lets addEducation reuse row i+1 if it already exists
                    // instead of appending a duplicate.
                    addEducation(educationVO, i);
                }
            }
            // 实践经历
            if (mResumeVO.practicesBeanList != null) {
                for (int i = 0; i < mResumeVO.practicesBeanList.size(); i++) {
                    final PracticeVO practiceVO = mResumeVO.practicesBeanList.get(i);
                    addPractice(practiceVO, i);
                }
            }
            //个人自评
            personal_label_edit.setText(mResumeVO.userBean.userProfilesBean.userSelfEvaluation);
            //图片集锦
            if (!TextUtil.isBlank(mResumeVO.resumePictures)) {
                List<UserHeadVO> list = new ArrayList<>();
                if (!TextUtil.isBlank(mResumeVO.resumePictures)) {
                    // A value such as "a.jpg,b.jpg" gives two grid items, each with a url and no
                    // local file.
                    String[] urls = mResumeVO.resumePictures.split(",");
                    for (String url : urls) {
                        UserHeadVO headVO = new UserHeadVO(url, null);
                        list.add(headVO);
                    }
                }
                adapter.setData(list);
            }
        }

    }

    /**
     * 读取个人标签
     */
    private void loadTags() {
        // Replaces the whole label container with the server list; a failed response leaves the
        // current labels.
        NetApi.UserTag.forUserTagList(new ResponseListener<ResponseList<TagVO>>() {
            @Override
            public void onResponse(ResponseList<TagVO> responseList) {
                if (responseList.isSuccess())
                    showTags(responseList.getList(), personal_label_layout);
            }
        });
    }

    /**
     * 读取证书信息
     */
    private void loadCertificate() {
        // Same TagVO conversion as showData, but from the certificate endpoint, so only the
        // certificate group is redrawn.
        NetApi.User.forUserCertificateList(new ResponseListener<ResponseList<CertificateVO>>() {
            @Override
            public void onResponse(ResponseList<CertificateVO> responseList) {
                if (responseList.isSuccess()) {
                    if (responseList.getList() != null) {
                        List<TagVO> data = new ArrayList<>();
                        for (CertificateVO certificateVO : responseList.getList()) {
                            data.add(new TagVO(certificateVO.certificateId, certificateVO.certificateName));
                        }
                        showTags(data, certificate_layout);
                    }
                }
            }
        });
    }

    /**
     * @param data       数据
     * @param parentView 被插入的组件
     */
    private void showTags(List<TagVO> data, ViewGroup parentView) {
        // Clearing first makes each reload replace the group instead of appending to it.
        parentView.removeAllViews();
        if (data != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (TagVO tagVO : data) {
                TextView textView = (TextView) inflater.inflate(R.layout.textview_resume_tag, personal_label_layout, false);
                textView.setText(tagVO.tagDesc);
                // The id is kept on the view under R.id.tag_id so it can be read back from the tag
                // later.
                textView.setTag(R.id.tag_id, tagVO.id);
                parentView.addView(textView);
            }
        }
    }

    /**
     * @param educationVO
     * @param position    修改编辑位置 为-1时为新增
     */
    private void addEducation(final EducationVO educationVO, final int position) {
        View view;
        //考虑到TableRow构成分割线占数组下标
        if (educational_layout.getChildCount() - 1 >= position + 1 && position != -1) {
            view = educational_layout.getChildAt(position + 1);
        } else {
            view = mInflater.inflate(R.layout.table_item_resume_additional, educational_layout, false);
            educational_layout.addView(view);
        }
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView school = (TextView) view.findViewById(R.id.school);
        TextView profession = (TextView) view.findViewById(R.id.profession);

        date.setText(getString(R.string.resume_date_range, educationVO.educationMonthStart, educationVO.educationMonthEnd));
        school.setText(educationVO.educationSchool);
        profession.setText(educationVO.educationProfessional);
        //编辑事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddEducationalActivity.class);
                intent.putExtra("vo", educationVO);
                // The row's own place in the table; its first child is the divider row.
                intent.putExtra("position", educational_layout.indexOfChild(v) - 1);
                startActivityForResult(intent, educational_add);
            }
        });
    }

    /**
     * @param practiceVO
     * @param position   修改编辑位置 为-1时为新增
     */
    private void addPractice(final PracticeVO practiceVO, final int position) {
        View view;
        //考虑到TableRow构成分割线占数组下标
        if (practice_layout.getChildCount() - 1 >= position + 1 && position != -1) {
            view = practice_layout.getChildAt(position + 1);
        } else {
            view = mInflater.inflate(R.layout.table_item_resume_additional, practice_layout, false);
            practice_layout.addView(view);
        }
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView school = (TextView) view.findViewById(R.id.school);
        TextView profession = (TextView) view.findViewById(R.id.profession);

        date.setText(getString(R.string.resume_date_range, practiceVO.practiceDateStart, practiceVO.practiceDateEnd));
        school.setText(practiceVO.practiceName);
        profession.setText(practiceVO.practiceContent);
        //编辑事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddPracticeActivity.class);
                intent.putExtra("vo", practiceVO);
                // Subtracting one removes the divider row, giving the practice list index sent
                // back in the result.
                intent.putExtra("position", practice_layout.indexOfChild(v) - 1);
                startActivityForResult(intent, practice_add);
            }
        });
    }

    /**
     * 完善简历
     */
    private void save() {
        ResumePostVO vo = new ResumePostVO();

        vo.userSelfEvaluation = personal_label_edit.getText().toString();//自我评价

        HashMap<String, String> map = new HashMap<>();
        // Map keys are adapter positions, so a remote picture keeps its place relative to newly
        // added files.
        for (int i = 0; i < adapter.getCount(); i++) {
            UserHeadVO headVO = adapter.getItem(i);
            if (headVO != null && !TextUtil.isBlank(headVO.url)) {
                map.put(String.valueOf(i), headVO.url);
            }

        }
        if (map.size() > 0) {
            // Sent as a JSON object such as {"0":"a.jpg"}; with no remote pictures the field is
            // left unset.
            vo.resumePicturesMap = JSON.toJSONString(map);
        }
        showProgress(R.string.loading);
        NetApi.User.forSaveResume(vo, new FileListener() {

            @Override
            public void onProgress(final long current, final long total) {
                // Upload progress is posted to the UI thread because showProgress updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Multiplying as long before dividing keeps precision: 512 of 2048 bytes
                        // gives 51200/2048 = 25%.
                        showProgress("正在上传：" + current * 100L / total + "%");
                    }
                });
            }

            @Override
            public List<ProgressFileBody> getFiles() {
                List<ProgressFileBody> list = new ArrayList<>();
                int index = 0;
                // Each file part is named with its adapter position i, matching the map keys,
                // while setIndex counts only the files sent. For items [url, file, file] the map
                // holds "0" and the parts are resumePicturesFile_1 with index 0 and
                // resumePicturesFile_2 with index 1.
                for (int i = 0; i < adapter.getCount(); i++) {
                    UserHeadVO headVO = adapter.getItem(i);
                    if (headVO != null) {
                        if (headVO.file != null && !TextUtil.isBlank(headVO.file)) {
                            File file = new File(headVO.file);
                            // A picked file that no longer exists on disk is left out of the
                            // upload.
                            if (file.exists()) {
                                ProgressFileBody body = new ProgressFileBody(file);
                                body.setIndex(index++);
                                body.setKeyName("resumePicturesFile_" + i);
                                list.add(body);
                            }
                        }
                    }
                }
                return list;
            }

            @Override
            public void onResponse(Response response) {
                showToast(response.getMsg());
                hideProgress();
                // The screen closes only on success, so a failed save keeps the typed text and
                // picked pictures.
                if (response.isSuccess())
                    finish();
            }
        });
    }

    @InjectMethod(@InjectListener(ids = {R.id.save, R.id.header_right, R.id.certificate_add, R.id.personal_label_add,
            R.id.educational_add, R.id.practice_add}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.save:
                save();
                break;
            case R.id.header_right:
                ActivityUtils.showActivity(getActivity(), ResumePreviewActivity.class);
                break;
            // Each editor is started with its own request code so onActivityResult knows which
            // section to update.
            case R.id.certificate_add:
                Intent certificateIntent = new Intent(this, MyCertificateActivity.class);
                startActivityForResult(certificateIntent, certificate_add);
                break;
            case R.id.educational_add:
                // No "position" extra is sent here, so the returned position defaults to -1 and a
                // new row is appended.
                Intent intent = new Intent(this, AddEducationalActivity.class);
                startActivityForResult(intent, educational_add);
                break;
            case R.id.practice_add:
                Intent practiceIntent = new Intent(this, AddPracticeActivity.class);
                startActivityForResult(practiceIntent, practice_add);
                break;
            case R.id.personal_label_add:
                Intent tagsIntent = new Intent(this, MyTagsActivity.class);
                startActivityForResult(tagsIntent, personal_label_add);
                break;
        }
    }


    @InjectMethod(@InjectListener(ids = R.id.image_grid, listeners = OnItemClick.class))
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final UserHeadVO vo = adapter.getItem(position);


        // A null item is the add slot: it opens the picker, while a real picture opens the
        // view/delete dialog.
        if (vo == null) {
            //启动到图片选择器界面
            Intent intent = new Intent(this, PickPhotoActivity.class);
            //图片选择数量上限
            intent.putExtra("photo_top_limit", 9 - adapter.getCount() + 1);
            // Matches case Defines.PICK_PICTURE in onActivityResult.
            startActivityForResult(intent, Defines.PICK_PICTURE);
        } else {
            PhotoDialog.newInstance(this, new PhotoDialog.OnSelectListener() {
                @Override
                public void see() {
                    Intent intent = new Intent(getActivity(), ImageSwitchActivity.class);
                    // The full adapter list is passed with the tapped position so the viewer can
                    // open at that picture.
                    intent.putExtra("picList", (ArrayList) adapter.getData());
                    intent.putExtra("position", position);
                    startActivity(intent);
                }

                @Override
                public void delete() {
                    showConfirm("删除图片", "是否删除此图片？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button removes anything; other buttons leave the
                            // grid unchanged.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The item leaves the grid first, so it is neither sent as a url
                                // nor uploaded as a file on save.
                                adapter.removeData(vo);
                                if (!TextUtil.isBlank(vo.file)) {
                                    File file = new File(vo.file);
                                    if (!file.exists()) {
                                        if (!file.delete()) {
                                            if (AppConfig.DEBUG)
                                                Log.e("EditInfoActivity", "删除文件失败：" + file.getAbsolutePath());
                                        }
                                    }
                                } else if (!TextUtil.isBlank(vo.url)) {
                                    // A remote picture has no local file to clean up, so its url
                                    // is recorded in delete.
                                    delete.add(vo.url);
                                } else {
                                    showToast("删除失败");
                                }
                            }
                        }
                    });
                }
            });
        }

    }


    /**
     * The %1$d slot takes the first format argument as a decimal number.
     */
    private static final String IMAGE_FILE_FORMAT = "headerPicture%1$d.jpg";

    private String getFileName() {
        // Uses the grid's item count, so with 3 items the name is headerPicture3.jpg.
        return String.format(IMAGE_FILE_FORMAT, image_grid.getCount());
    }

    /**
     * Encodes the bitmap as JPEG and keeps lowering quality until the result is at most 100 KB,
     * then writes those bytes to outfile.
     */
    private void compressImage(Bitmap image, File outfile) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 100;
        // Sizes use integer kilobytes: 150000 bytes is 146 KB, so quality drops to 90 and the
        // image is encoded again.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The bitmap is recycled once its bytes are in baos, since only those bytes are written.
        if (image != null) {
            image.recycle();
        }
        try {
            FileOutputStream fos = new FileOutputStream(outfile);

            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片压缩
     *
     * @param image
     * @param outfile
     */
    private void comp(Bitmap image, File outfile) {
        // First pass: a JPEG over 512 KB at full quality is encoded again at quality 50 before
        // scaling.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 512) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        if (image != null) {
            image.recycle();
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        // Landscape 1200x900 gives be = (int)(1200/480) = 2; portrait 1000x2000 gives
        // (int)(2000/800) = 2; square images keep be = 1.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        // Guards against a zero sample size when the ratio truncates below one.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        // RGB_565 uses two bytes per pixel, halving memory against the default ARGB_8888 decode.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        // The downsampled bitmap goes through the quality loop in compressImage, which writes the
        // final file.
        compressImage(bitmap, outfile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; data is read without a null check on the OK
        // path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case educational_add: {//新增教育背景返回
                    EducationVO educationVO = (EducationVO) data.getSerializableExtra("data");
                    // The editor returns the position it was given, and -1 when it was opened for
                    // a new entry, which makes addEducation append.
                    int position = data.getIntExtra("position", -1);
                    if (educationVO != null) {
                        addEducation(educationVO, position);
                    }
                    break;
                }
                case practice_add: {//实践经历返回
                    PracticeVO practiceVO = (PracticeVO) data.getSerializableExtra("data");
                    int position = data.getIntExtra("position", -1);
                    if (practiceVO != null) {
                        addPractice(practiceVO, position);
                    }
                    break;
                }
                case certificate_add: {//证书
                    // Reloads the certificates alone, so typed text and picked pictures stay.
                    loadCertificate();
                    break;
                }
                case personal_label_add: {//个人标签
                    // Reloads only the labels, leaving other sections and unsaved input untouched.
                    loadTags();
                    break;
                }

                case Defines.PICK_PICTURE://图片选择返回
                    // Picker results arrive as file paths under Defines.PHOTO_PATH.
                    ArrayList<String> selectedImages = data.getStringArrayListExtra(Defines.PHOTO_PATH);
                    if (selectedImages != null) {
                        for (String path : selectedImages) {
                            File file = new File(path);
                            // Paths that no longer exist are skipped with a toast; the rest are
                            // added as local-file items for upload on save.
                            if (!file.exists()) {
                                showToast("未选取图片");
                                continue;
                            }
                            adapter.addData(new UserHeadVO(null, path));
                        }
                    }
                    break;
            }
        }
        // super runs for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
