/*
 * Posts a dynamic by building a DynamicPostVO from the text box, the pictures held by the adapter,
 * the visibility index chosen in NewDynamicConditionActivity and the location last stored in App,
 * then uploading it with the pictures as file parts. Pictures arrive from PickPhotoActivity
 * through onActivityResult and are removed by tapping them in the grid. index is shared between
 * the scope screen, which receives and returns it, and send, which turns it into the public flag.
 */
package com.zallevan.school.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.zallevan.library.util.TextUtil;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.adapter.EditInfoImageAdapter;
import com.zallevan.school.base.ExtraActivity;
import com.zallevan.school.net.FileListener;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.entity.ProgressFileBody;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.vo.DynamicPostVO;
import com.zallevan.school.vo.UserHeadVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a dynamic: text, up to 9 pictures, who may see it and the current location.
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_new_dynamic)
public class NewDynamicActivity extends ExtraActivity {

    /**
     * Request code of NewDynamicConditionActivity; Defines.PICK_PICTURE is the picture picker's.
     */
    private static final int SHARE_SCOPE = 1;

    @InjectView
    private EditText edit_text;
    @InjectView
    private GridView image_grid;
    @InjectView
    private TextView scope;
    @InjectView
    private CheckBox location;

    /**
     * Holds the picked pictures as UserHeadVO entries made from a file path alone; send reads them
     * through getData.
     */
    private EditInfoImageAdapter adapter;

    /**
     * 0 public, 1 only the author, as NewDynamicConditionActivity returns it.
     */
    private int index;

    @InjectInit
    private void init() {
        setTitle("发布动态");
        setRight("发布");
        adapter = new EditInfoImageAdapter(this);
        image_grid.setAdapter(adapter);
    }

    @InjectMethod(@InjectListener(ids = {R.id.header_right, R.id.scope}, listeners = OnClick.class))
    private void click(View v) {
        switch (v.getId()) {
            case R.id.header_right:
                send();
                break;
            case R.id.scope:
                Intent intent = new Intent(this, NewDynamicConditionActivity.class);
                intent.putExtra("type", "global");
                // The current choice travels along so the scope screen can start from it.
                intent.putExtra("index", index);
                startActivityForResult(intent, SHARE_SCOPE);
                break;
        }
    }

    @InjectMethod(@InjectListener(ids = R.id.image_grid, listeners = OnItemClick.class))
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final UserHeadVO vo = adapter.getItem(position);
        // A null item is the add cell.
        if (vo == null) {
            Intent intent = new Intent(this, PickPhotoActivity.class);
            // The add cell is counted too: with 3 pictures the count is 4 and 6 more may be picked.
            intent.putExtra("photo_top_limit", 9 - adapter.getCount() + 1);
            startActivityForResult(intent, Defines.PICK_PICTURE);
        } else {
            showConfirm("删除图片", "是否删除此图片？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Only the positive button removes the picture; any other button leaves
                        // the grid as it is.
                        adapter.removeData(vo);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SHARE_SCOPE:
                    // A missing extra falls back to 0, public.
                    index = data.getIntExtra("index", 0);
                    scope.setText(index == 0 ? "公开" : "仅自己可见");
                    break;
                case Defines.PICK_PICTURE:
                    ArrayList<String> selectedImages = data.getStringArrayListExtra(Defines.PHOTO_PATH);
                    if (selectedImages != null) {
                        // A path whose file does not exist is skipped with its own toast, so two
                        // missing files give two toasts, while the existing ones are still added.
                        for (String path : selectedImages) {
                            if (!new File(path).exists()) {
                                showToast("未选取图片");
                                continue;
                            }
                            adapter.addData(new UserHeadVO(null, path));
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void send() {
        // A copy, so the upload works on a fixed list even if the grid changes while it runs.
        final List<UserHeadVO> pictures = new ArrayList<>(adapter.getData());
        // Text or at least one picture is enough; the post is refused only when both are missing.
        if (TextUtil.isBlank(edit_text) && pictures.isEmpty()) {
            showToast("内容不能为空");
            edit_text.requestFocus();
            return;
        }
        DynamicPostVO vo = new DynamicPostVO();
        vo.dynamicText = edit_text.getText().toString();
        // Sent as the text "true" for index 0 and "false" for any other index.
        vo.dynamicPublic = String.valueOf(index == 0);
        if (!pictures.isEmpty()) {
            // The feed shows a lone picture in its own aspect ratio, so the first one's size is
            // sent; only the bounds are decoded.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds no bitmap is made, only outWidth and outHeight are filled;
            // if the file cannot be decoded they are -1.
            BitmapFactory.decodeFile(pictures.get(0).file, opts);
            vo.picWidth = opts.outWidth;
            vo.picHeight = opts.outHeight;
        }
        AMapLocation aMapLocation = App.getInstance().getAMapLocation();
        // Without a stored location none of the three location fields is set, so the share box has
        // no effect.
        if (aMapLocation != null) {
            vo.dynamicLocLat = aMapLocation.getLatitude();
            vo.dynamicLocLon = aMapLocation.getLongitude();
            vo.dynamicLocShare = location.isChecked();
        }

        showProgress(R.string.loading);
        NetApi.Dynamic.createDynamic(vo, new FileListener() {

            @Override
            public void onProgress(final long current, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Long arithmetic before the division, e.g. 3145728 of 4194304 bytes gives
                        // 75.
                        showProgress("正在上传：" + current * 100L / total + "%");
                    }
                });
            }

            @Override
            public List<ProgressFileBody> getFiles() {
                List<ProgressFileBody> list = new ArrayList<>();
                // Each picture becomes a part named dynamicPicturesFile_ plus its position, 0 up
                // to size minus 1, in grid order.
                for (int i = 0; i < pictures.size(); i++) {
                    ProgressFileBody body = new ProgressFileBody(new File(pictures.get(i).file));
                    body.setIndex(i);
                    body.setKeyName("dynamicPicturesFile_" + i);
                    list.add(body);
                }
                return list;
            }

            @Override
            public void onResponse(Response response) {
                hideProgress();
                showToast(response.getMsg());
                // The server's message is shown either way; only success closes the screen, so a
                // failed post keeps the text and pictures for another try.
                if (response.isSuccess()) {
                    finish();
                }
            }
        });
    }
}
