package com.zallevan.library.app.config;

/**
 * app 基础指定
 * 
 */
public class BaseAppConfig
{
    /** 缓存文件路径 */
    public static final String CACHE_DIR       = "/cache";
    /** debug模式 */
    public static boolean      DEBUG           = false;
    /** 每页加载数量 */
    public static int          PAGE_SIZE       = 15;

    /** 默认占位图片资源 */
    public static int          DEFAULT_PIC     = android.R.drawable.ic_delete;

}
