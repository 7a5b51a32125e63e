/*
 * Manages one cache directory: files go under the package name on mounted external storage, or
 * into the app's internal cache directory if external storage is not mounted. put stores a stream
 * under a key, or copies a file under a new timestamped name and tells the media scanner about it,
 * and getFile looks a key up again. The static clear works out the same directory without an
 * instance.
 */
package com.zallevan.library.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.zallevan.library.app.config.BaseAppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 缓存管理器 存储 区获取缓存文件
 * 
 * 
 */
public class CacheUtil
{
    private File                         cacheDir;
    private static final String          TAG       = "CacheUtil";
    /**
     * Produces 14 digits, from year down to second, as the first part of copied file names.
     */
    private DateFormat                   formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

    /**
     * 初始化文件管理器 获取文件存储目录
     * 
     * @param context
     *            上下文
     */
    public CacheUtil(Context context)
    {
        // 判断当前SD卡是否存在并可以读写
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // For a package p.q this gives <external storage>/p.q/cache.
            cacheDir = new File(Environment.getExternalStorageDirectory(), File.separator
                    + context.getPackageName() + BaseAppConfig.CACHE_DIR);
        }
        else
        {
            cacheDir = context.getCacheDir();
        }
        // A failed mkdirs is only logged; the directory may still be missing afterwards.
        if(!cacheDir.exists())
        {
            boolean result = cacheDir.mkdirs();
            if(BaseAppConfig.DEBUG && !result)
            {
                Log.e(TAG, "mkdirs false");
            }
        }
        if(BaseAppConfig.DEBUG)
        {
            Log.d(TAG, "cache dir: " + cacheDir.getAbsolutePath());
        }
    }

    public File getFile(String key)
    {
        File f = new File(cacheDir, key);

        if(f.exists())
        {
            if(BaseAppConfig.DEBUG)
            {
                Log.i(TAG, "the file you wanted exists " + f.getAbsolutePath());
            }
        }
        else
        {
            if(BaseAppConfig.DEBUG)
            {
                Log.w(TAG, "the file you wanted does not exists: " + f.getAbsolutePath());
            }
            // A missing file gives null, never a File that does not exist.
            f = null;
        }

        return f;
    }

    public String getCacheFile(String file)
    {
        // Only builds the path; it does not check whether the file exists.
        return new File(cacheDir, file).getAbsolutePath();
    }

    /**
     * 将文件流存储到指定文件名的文件内
     * 
     * @param key
     *            文件名
     * @param input
     *            文件流
     */
    public void put(String key, InputStream input)
    {
        if(input == null)
        {
            return;
        }
        File f = new File(cacheDir, key);
        // An existing key is left as it is, so put never overwrites a stored file.
        if(!f.exists())
        {
            try
            {
                boolean result = f.createNewFile();
                if(BaseAppConfig.DEBUG && !result)
                {
                    Log.d(TAG, "createNewFile failed: " + f.getAbsolutePath());
                }
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; bytes are copied in
                // 1024-byte chunks.
                while((len = input.read(buf)) > 0)
                {
                    fos.write(buf, 0, len);
                }
                // On success both streams are closed, so the caller's input stream is consumed and
                // closed.
                fos.close();
                input.close();
            }
            catch(IOException e)
            {
                // A partial copy is not kept, so the key is written again next time.
                f.delete();
                if(BaseAppConfig.DEBUG)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将指定路径的文件拷贝到指定目录下
     * 
     * @param context
     *            上下文，用于更新媒体库
     * @param oldPath
     *            源文件路径
     * @return 新文件的路径
     */
    public String put(Context context, String oldPath)
    {

        try
        {

            int byteread = 0;
            // Name = 14 timestamp digits + current epoch milliseconds + "." + the text after the
            // last dot, so /a/photo.jpg becomes <digits><millis>.jpg.
            String key = formatter.format(new Date()) + System.currentTimeMillis() + "."
                    + oldPath.substring(oldPath.lastIndexOf(".") + 1);
            File f = new File(cacheDir, key);
            if(!f.exists())
            {
                f.createNewFile();
            }

            File oldfile = new File(oldPath);

            // An empty result means nothing was copied: the source is missing, is a directory or
            // cannot be read.
            if(!oldfile.exists())
            { // 文件不存在时
                return "";
            }
            else if(oldfile.isDirectory())
            { // 文件为目录时
                return "";
            }
            else if(oldfile.canRead())
            { // 文件可读时

                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                while((byteread = inStream.read(buffer)) != -1)
                {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();

                
                // Tells the media scanner about the new file so media apps can find it.
                MediaScannerConnection.scanFile(context,
                        new String[] { f.getAbsolutePath(), }, null, null);

                // Returns the path of the copy in the cache directory, not the source path.
                return f.getPath();
            }
            else
            {
                return "";
            }

        }
        catch(Exception e)
        {
            if(BaseAppConfig.DEBUG)
            {
                e.printStackTrace();
            }
        }

        // Reached only when an exception was thrown during the copy.
        return "";
    }

    /**
     * 清空缓存
     */
    public void clear()
    {
        File[] files = cacheDir.listFiles();
        // Null when the directory could not be made: there is nothing to clear.
        if(files == null)
        {
            return;
        }
        for(File f : files)
        {
            // Only the top-level entries are deleted; a subdirectory that still has files fails to
            // delete, and the result is logged.
            boolean result = f.delete();
            if(BaseAppConfig.DEBUG)
            {
                Log.d(TAG, "delete: " + f.getAbsolutePath() + ",result:" + result);
            }
        }
    }

    public static void clear(Context context)
    {
        File cacheDir;
        // Uses the same directory rule as the constructor, so it clears the same place an instance
        // writes to.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            cacheDir = new File(Environment.getExternalStorageDirectory(), File.separator
                    + context.getPackageName() + BaseAppConfig.CACHE_DIR);
        }
        else
        {
            cacheDir = context.getCacheDir();
        }
        if(cacheDir.exists())
        {
            File[] files = cacheDir.listFiles();
            for(File f : files)
            {
                boolean result = f.delete();
                if(BaseAppConfig.DEBUG)
                {
                    Log.d(TAG, "delete: " + f.getAbsolutePath() + ",result:" + result);
                }
            }
            // Rescans the directory so the media scanner drops the files that were deleted.
            MediaScannerConnection.scanFile(context, new String[]
            { cacheDir.getAbsolutePath(), }, null, null);
        }
    }

}
