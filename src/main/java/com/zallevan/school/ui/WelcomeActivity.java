/*
 * Runs the splash screen's startup work before moving on to the app proper. init starts the push
 * SDK and the Handler. redirectTo then starts three request chains: token validation, the
 * demand-type dictionary, and the channel list followed by the full dictionary map. A background
 * thread waits on a CountDownLatch of three. When the latch is released it opens GuideActivity on
 * first install or MainActivity otherwise. Token validation counts down on any reply, but each
 * dictionary step counts down only on success. Any failure posts mRetryRunnable, whose dialog
 * either reruns redirectTo or exits the app.
 */
package com.zallevan.school.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectInit;
import com.zallevan.library.app.ui.BaseSplash;
import com.zallevan.library.util.ActivityUtils;
import com.zallevan.library.util.BWActivityManager;
import com.zallevan.school.App;
import com.zallevan.school.R;
import com.zallevan.school.config.DictConfig;
import com.zallevan.school.config.DictVoConfig;
import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseList;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.vo.ChannelVO;
import com.zallevan.school.vo.Dict;
import com.zallevan.school.vo.DictVo;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class WelcomeActivity extends BaseSplash {

	/**
	 * Built on the first failure and kept, so later failures re-show the same dialog rather than
	 * stacking new ones.
	 */
	private AlertDialog dialog;
    /**
     * Created in init on the thread running it, so runnables posted here run on that thread's
     * looper rather than inside the network callback.
     */
    private Handler mHandler;
	/**
	 * Count 3 is one count each from token validation, the demand-type dictionary, and
	 * forDictAllList.
	 */
	private CountDownLatch countDownLatch;

	@Override
	protected int setRootBackground() {
		return R.mipmap.ic_welcome;
	}

	@InjectInit
	private void init() {
		PushManager.getInstance().initialize(this.getApplicationContext());
        mHandler = new Handler();
	}

	@Override
	protected void redirectTo() {
        // A fresh latch on each call, so a retry from the dialog starts counting from three again.
        countDownLatch = new CountDownLatch(3);

		NetApi.System.validToken(new ResponseListener<Response>() {
			@Override
			public void onResponse(Response response) {
                // Counted down before the result is checked, so an invalid token never blocks
                // startup; it only clears the login below.
                countDownLatch.countDown();
				if (!response.isSuccess()) {
					if(response.getData().equals("1")){
						//token 失效 需要重新登录 清院LoginVO
						App.getInstance().setLoginVO(null);
					}
				}
			}
		});

        NetApi.System.forDictListByCODE("DEMAND_TYPE_CODE", "02", new ResponseListener<ResponseList<Dict>>() {

            @Override
            public void onResponse(ResponseList<Dict> responseList) {
				// Stored entries are loaded first, so the merge below can carry earlier selections
				// over to the new data.
				DictConfig.dictList = DictConfig.getAllDict();
                if (responseList.isSuccess()) {
                    try {
                        List<Dict> dicts = responseList.getList();
                        List<Dict> data = new ArrayList<>();
                        if (dicts != null) {
                            // Only second-level entries are kept, each tagged with its parent's
                            // name: a parent "A" with children B and C yields B and C with p_name
                            // "A".
                            for (Dict dict : dicts) {
                                if (dict.children != null) {
                                    for (Dict cdict : dict.children) {
                                        cdict.p_name = dict.name;
                                        data.add(cdict);
                                    }
                                }
                            }
                        }
                        // Two fixed entries are always appended after the server's items, even
                        // when the server returned none.
                        Dict other = new Dict();
                        other.id = 1232133242;
                        other.name = "最新";
                        data.add(other);

                        other = new Dict();
                        other.id = 12233242;
                        other.name = "附近";
                        data.add(other);
                        List<Dict> dbData = DictConfig.dictList;
                        // First run with nothing stored: each entry's selected value starts from
                        // its level, and the list is saved as is.
                        if (dbData == null || dbData.size() == 0) {
                            if (data.size() > 0) {
                                for (Dict cdict:data) {
                                    cdict.selected = cdict.level;
                                }
                                Ioc.getIoc().getDb().saveAll(data);
                            }
                        } else {
                            // Otherwise each new entry that matches a stored one takes that
                            // entry's selected value by id, then the whole Dict table is replaced
                            // with the new list.
                            for (Dict cdict : data) {
                                if(dbData.contains(cdict)) {
									Dict item = DictConfig.getDictById(cdict.id);
									cdict.selected = item.selected;
								}
                            }
                            Ioc.getIoc().getDb().deleteAll(Dict.class);
                            Ioc.getIoc().getDb().saveAll(data);
                        }
						// The in-memory list is swapped only after the database write; any
						// exception above skips the count down and shows the retry dialog instead.
						DictConfig.dictList = data;
                        countDownLatch.countDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.post(mRetryRunnable);
                    }

                } else {
                    mHandler.post(mRetryRunnable);
                }
            }
        });

        loadChannels();
		// Waiting on the latch blocks, so it runs on its own thread rather than the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
                    countDownLatch.await();
					if (isFirstInstall()) {
                        ActivityUtils.skipActivity(getActivity(), GuideActivity.class);
					} else {
                        ActivityUtils.skipActivity(getActivity(), MainActivity.class);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog == null) {
                dialog = showConfirm("网络请求繁忙", "未请求到网络数据，请稍后重试", "重试", "退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The positive button reruns every startup request; any other button exits
                        // the app.
                        if(id == DialogInterface.BUTTON_POSITIVE){
                            redirectTo();
                        } else {
                            BWActivityManager.getInstance().AppExit(getActivity());
                        }
                    }
                });
            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    };

	private void loadChannels() {
		NetApi.System.getChannels(new ResponseListener<ResponseList<ChannelVO>>() {

			@Override
			public void onResponse(ResponseList<ChannelVO> responseList) {
				if (responseList.isSuccess()) {
					List<ChannelVO> list = responseList.getList();
					if(list != null && list.size() > 0){
						// The first channel becomes the current one, and the full list is kept as
						// well.
						ChannelVO channelVO = list.get(0);
						App.getInstance().setChannel(channelVO);
						App.getInstance().setChannels(list);
					}
                    // The full-dictionary request is chained here even for an empty channel list,
                    // so the latch's third count depends on both requests succeeding.
                    forDictAllList();
				} else {
                    mHandler.post(mRetryRunnable);
				}
			}
		});
	}

    private void forDictAllList() {
        NetApi.System.forDictAllList(new ResponseListener<ResponseVo<String>>() {
            @Override
            public void onResponse(ResponseVo<String> response) {
                if (response.isSuccess()) {
                    try {
                        String str = response.getData();

                        // A LinkedHashMap keeps the server's key order, so the DictVo list follows
                        // the order of the JSON.
                        Map<Integer, String> map = JSON.parseObject(str, new TypeReference<LinkedHashMap<Integer, String>>() {
                        });


                        List<DictVo> data = new ArrayList<DictVo>();
                        for (Map.Entry<Integer, String> entry : map.entrySet()) {
                            data.add(new DictVo(entry.getKey(), entry.getValue()));
                        }
                        // An empty map leaves the stored DictVo rows and list untouched, yet still
                        // counts down.
                        if(data.size() > 0) {
                            DictVoConfig.dictList = data;
                            Ioc.getIoc().getDb().deleteAll(DictVo.class);
                            Ioc.getIoc().getDb().saveAll(data);
                        }
                        countDownLatch.countDown();
                    } catch(Exception e){
                        e.printStackTrace();
                        mHandler.post(mRetryRunnable);
                    }
                } else {
                    mHandler.post(mRetryRunnable);
                }
            }
        });
    }
}
