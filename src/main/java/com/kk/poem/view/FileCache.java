/*
 * Maps URLs to files in a named subdirectory of AppDirs.cacheRoot, using the lowercase hex MD5 of
 * the URL's bytes as the file name. Callers can write a download to the matching ".temp" file and
 * move it onto the final name with commitTemp. Written that way, exists() and getFile() see the
 * file only after the rename. listFiles() walks subdirectories recursively, while clear() deletes
 * only the top level.
 */
package com.kk.poem.view;

import android.content.Context;

import com.kk.poem.log.LogUtil;
import com.kk.poem.util.AppDirs;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FileCache {
    public static final String IMAGE_DIR_NAME = "image";
    private File cacheDir;

    public FileCache(Context ctx, String cacheDirName) {
        cacheDir = new File(AppDirs.cacheRoot, cacheDirName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        // getBytes() uses the platform default charset, so for non-ASCII URLs the name depends on
        // that charset.
        String filename = md5Hex(url.getBytes());
        return new File(cacheDir, filename);
    }
    
    public File getTempFile(String url) {
        String filename = md5Hex(url.getBytes());
        return new File(cacheDir, filename + ".temp");
    }
    
    public boolean commitTemp(String url) {
        String filename = md5Hex(url.getBytes());
        File des = new File(cacheDir, filename);
        File file = new File(cacheDir, filename + ".temp");
        // Returns false when no temp file exists for this URL.
        return file.renameTo(des);
    }
    
    public boolean exists(String url) {
        String filename = md5Hex(url.getBytes());
        File file = new File(cacheDir, filename);
        return file.exists();
    }
    
    public String getPath(String url) {
        String filename = md5Hex(url.getBytes());
        // Joined with "/" by string concatenation, giving the same path as getFile(url).getPath().
        return cacheDir + "/" + filename;
    }
    
    public boolean delete(String url) {
        String filename = md5Hex(url.getBytes());
        File file = new File(cacheDir, filename);
        return file.delete();
    }

    public File[] listFiles() {
        ArrayList<File> fileList = new ArrayList<File>();
        collectFiles(cacheDir, fileList);
        return fileList.toArray(new File[fileList.size()]);
    }

    public void clear() {
        // A null array, from a missing or unreadable directory, means there is nothing to delete.
        // File.delete() fails on non-empty subdirectories, so their files outlive clear() even
        // though listFiles() returns them.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    private void collectFiles(File dir, ArrayList<File> fileList) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectFiles(f, fileList);
            } else {
                fileList.add(f);
            }
        }
    }

    private String md5Hex(byte[] data) {
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        String ret;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] digest = md.digest();
            char str[] = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                byte byteValue = digest[i];
                // The byte is sign-extended to int before the shift, and & 0xf keeps only the
                // wanted nibble. For byte 0xAB (-85): 0xFFFFFFAB >>> 4 is 0x0FFFFFFA, & 0xf gives
                // 0xa, and the low nibble gives 0xb, so "ab".
                str[i * 2 + 0] = hexDigits[byteValue >>> 4 & 0xf];
                str[i * 2 + 1] = hexDigits[byteValue & 0xf];
            }
            ret = new String(str);
        } catch (Exception e) {
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            LogUtil.logError(stack.getFileName()+":"+stack.getLineNumber(),
                    e.toString());
            // On failure every URL maps to this one name and so to a single shared cache file.
            ret = "md5";
        }
        return ret;
    }
}
