/*
 * Base listener for file uploads that receives the parsed Response through Volley and adds two
 * hooks, a progress callback and a list of watched files; subclasses still must implement
 * onResponse.
 */
package com.zallevan.school.net;

import com.android.pc.ioc.app.Ioc;
import com.android.volley.Response;
import com.zallevan.school.net.entity.ProgressFileBody;

import java.util.List;

/**
 * 上传文件时的监听器
 */
public abstract class FileListener implements
        Response.Listener<com.zallevan.school.net.entity.Response> {

    /**
     * 上传进度回调,请在此函数里适当地处理进度条等更新界面的操作
     */
    public void onProgress(long uploaded, long length) {
        // The percentage is computed in long arithmetic before the int cast, so 512 of 2048 bytes
        // gives 51200/2048 = 25 and logs 25%; a length of zero makes the division throw
        // ArithmeticException.
        Ioc.getIoc().getLogger().d("正在上传："+(int)(uploaded*100/length)+"%");
    }
    /**
     * 获取要上传并监控进度的文件列表
     */
    public List<ProgressFileBody> getFiles(){
        // Returns null unless a subclass overrides it, so callers get no file list by default.
        return null;
    }
}
