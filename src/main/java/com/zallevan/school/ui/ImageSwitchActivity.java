/*
 * Shows a swipeable, zoomable full-screen gallery built from intent extras: a serializable list of
 * UserHeadVO items with a local file or a url, or else a comma-separated "images" string, opening
 * at "position". Each page is a prebuilt TouchImageView that shows a default picture until Fresco
 * decodes its image. When the path passed to setImage does not contain "file", a 1600x1600 variant
 * is fetched next and replaces the first picture when it arrives. The title shows current/total,
 * tapping an image, the title or the header goes back, and the header's right button saves the
 * current page's bitmap to the gallery.
 */
package com.zallevan.school.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_System;
import com.zallevan.library.app.config.BaseAppConfig;
import com.zallevan.library.util.TextUtil;
import com.zallevan.library.util.ToastUtil;
import com.zallevan.school.R;
import com.zallevan.school.utils.ScannerUtils;
import com.zallevan.school.vo.UserHeadVO;
import com.zallevan.school.widget.TouchImageView;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@InjectLayer(R.layout.activity_image_switch)
public class ImageSwitchActivity extends Activity {
	
	@InjectView
	private ViewPager mSlidingPlayView;
	@InjectView
	private TextView title;
	@InjectView
	private FrameLayout fl_img_header;
	/**
	 * Starts as the opening page from the intent and then tracks the page on screen; onScroll
	 * reads the old value before overwriting it.
	 */
	private int pos;
	private String images;
	/**
	 * One view per image in intent order; the pager adapter hands out these same instances instead
	 * of creating views.
	 */
	private ArrayList<View> data = new ArrayList<>();
	private boolean JellyBean;
	/**
	 * Bitmap per page index, written by both the first and the high-resolution fetch.
	 */
	private SparseArray<Bitmap> bitmaps;
	private ImagePipeline imagePipeline;
	private List<UserHeadVO> picList;

	@InjectInit
	private void init(){
		imagePipeline = Fresco.getImagePipeline();
		bitmaps = new SparseArray<>();
		JellyBean = Handler_System.hasJellyBean();
		// The list, when present, takes priority over the "images" string.
		picList = (List<UserHeadVO>) getIntent().getSerializableExtra("picList");
		images = getIntent().getStringExtra("images");
		pos = getIntent().getIntExtra("position",0);
		if (picList != null){
			for (int i = 0;i < picList.size();i++) {
				TouchImageView v = new TouchImageView(this);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				v.setImageResource(BaseAppConfig.DEFAULT_PIC);
				data.add(v);
				Uri uri ;
				if (picList.get(i).file != null) {
					uri = Uri.parse("file://" + picList.get(i).file);
					setImage(uri, "", v,i);
				}else {
					uri = Uri.parse(picList.get(i).url);
					setImage(uri, picList.get(i).url, v,i);
				}
			}
		}else if (!TextUtil.isBlank(images)){

			// Each comma-separated part is used both as the URI to load and as the path for the
			// high-resolution lookup.
			String[] uris = images.split(",");
			for (int i = 0;i < uris.length;i++) {
				TouchImageView v = new TouchImageView(this);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				v.setImageResource(BaseAppConfig.DEFAULT_PIC);
				data.add(v);
				Uri uri = Uri.parse(uris[i]);
				setImage(uri, uris[i],v,i);
			}
		}else {
			ToastUtil.show("无图片");
			finish();
		}

		mSlidingPlayView.setAdapter(new ImagePagerAdapter());
		// The page-change listener and the jump to the opening page are only set up when there is
		// more than one image.
		if (data.size() > 1){
			mSlidingPlayView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					setTitle(position);
					onScroll(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			mSlidingPlayView.setCurrentItem(pos);
		}
		setTitle(pos);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		fl_img_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}


	@Override
	public void setTitle(int position) {
		// Positions are zero-based, so page 2 of 5 shows "3/5".
		title.setText((position + 1) + "/" + data.size());
	}


	/**
	 * Decodes the image at uri through Fresco and shows a copy in imageView at page index
	 * position. For paths without "file", it chains a second fetch of the 1600x1600 variant.
	 */
	private void setImage(Uri uri,final String path,final ImageView imageView,final int position){
		DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(ImageRequest.fromUri(uri),null);
		DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
			@Override
			public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				if (!dataSource.isFinished()){
					FLog.i(ImageSwitchActivity.class, "Not yet finished - this is just another progressive scan.");
				}

				CloseableReference<CloseableImage> imageReference = dataSource.getResult();
				if (imageReference != null){
					try {
						 CloseableStaticBitmap image = (CloseableStaticBitmap)imageReference.get();
						// A copy is shown: the decoded bitmap goes back to the pipeline once the
						// reference is closed below.
						Bitmap bitmap = image.getUnderlyingBitmap().copy(Bitmap.Config.ARGB_8888, false);
						imageView.setImageBitmap(bitmap);
						bitmaps.put(position,bitmap);
						// Example: a path "a.jpg!200x200" splits at "!" into "a.jpg", so
						// "a.jpg!1600x1600" is requested. A path with no "!" gets the suffix added
						// to the whole path.
						if (!path.contains("file")){
							String[] parts = path.split("!");
							Uri uri = Uri.parse(parts[0] + "!1600x1600");
							DataSource<CloseableReference<CloseableImage>> source = imagePipeline.fetchDecodedImage(ImageRequest.fromUri(uri),null);
							DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
								@Override
								public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
									if (!dataSource.isFinished()){
										FLog.i(ImageSwitchActivity.class,"Not yet finished - this is just another progressive scan." );
									}

									CloseableReference<CloseableImage> imageReference = dataSource.getResult();
									if (imageReference != null){
										try {
											final CloseableStaticBitmap image = (CloseableStaticBitmap) imageReference.get();
											// The posted update gets a copy, since the reference is
											// closed below before it runs.
											final Bitmap bitmap = image.getUnderlyingBitmap().copy(Bitmap.Config.ARGB_8888, false);

											// Callbacks for this fetch run on whatever thread
											// delivers the result, so updating the view is handed
											// to the UI thread.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													imageView.setImageBitmap(bitmap);
													bitmaps.put(position,bitmap);
												}
											});
										}finally {
											// Closing in finally releases the pipeline reference
											// even if the cast or copy throws.
											imageReference.close();
										}
									}
								}

								@Override
								public void onFailureImpl(DataSource dataSource) {
									FLog.e(ImageSwitchActivity.class,"onFailureImpl",dataSource.getFailureCause());
								}
							};
							// Runs callbacks directly on the delivering thread, which is why the
							// result above is posted with runOnUiThread.
							Executor executor = new Executor() {
								@Override
								public void execute(Runnable command) {
									command.run();
								}
							};
							source.subscribe(dataSubscriber,executor);
						}
					} finally {
						// Released whether or not the high-resolution fetch was started; the view
						// already holds its own copy.
						imageReference.close();
					}
				}
			}

			@Override
			public void onFailureImpl(DataSource dataSource) {
				FLog.e(ImageSwitchActivity.class,"onFailureImpl",dataSource.getFailureCause());
			}

		};
		// The first result sets the view, so its callbacks run on the UI thread.
		Executor executor = new Executor() {
			@Override
			public void execute(Runnable command) {
				runOnUiThread(command);
			}
		};
		dataSource.subscribe(dataSubscriber,executor);
	}
	
	/**
	 * pos still names the page being left, so its zoom is reset before pos moves to the newly
	 * selected page.
	 */
	private void onScroll(int position){
		if ((picList != null && picList.size() > 1) || !TextUtil.isBlank(images))
			((TouchImageView)data.get(pos)).resetZoom();
		pos = position;
	}

	/**
	 * Saves the current page's picture. It needs mounted external storage, and only a
	 * BitmapDrawable is saved; any other drawable gets a toast.
	 */
	@InjectMethod(@InjectListener(ids = R.id.header_right, listeners = OnClick.class))
	private void click(View view){
		switch (view.getId()){
			case R.id.header_right:
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					ToastUtil.show("暂无外部存储");
					break;
				}
				TouchImageView imageView = (TouchImageView) data.get(pos);
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof BitmapDrawable){
					BitmapDrawable bd = (BitmapDrawable)drawable;
					Bitmap bitmap = bd.getBitmap();
					ScannerUtils.saveImageToGallery(this,bitmap, ScannerUtils.ScannerType.MEDIA);
				}else {
					ToastUtil.show("图片不能保存");
				}
				break;
		}
	}
	
	/**
	 * Serves the prebuilt views in data: each one is added to the container on instantiate,
	 * removed on destroy, and matched by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View imageView = data.get(position);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
