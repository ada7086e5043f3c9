/*
 * Image helpers that scale bitmaps, recompress them and write them as PNG files on external
 * storage. compress chains the steps: it reads a file's dimensions, decodes the file subsampled
 * toward 1024x720, recompresses it as JPEG when it is large, and saves the result through
 * saveFile, returning the new path or null. compressSizeAndMemory applies width scaling and then
 * JPEG recompression to a bitmap already in memory. savePicture writes into a directory the caller
 * chooses, using a date-stamped name, while the two path getters only build strings.
 */
package com.belrobex.cloud.projectcloud.utilkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * 图像处理工具类
 */

public class ImageKIT {

    /**
     *保存图片
     * @package : [projectcloud]
     * @param : [bitmap]
     * @return : [java.lang.String]
     *
     */
    public static String saveFile(@NotNull Bitmap bitmap)  {
        // Writes a full-quality PNG as fj_<UUID>.png under external storage /belrobex and returns its
        // path. Returns null for a null bitmap (no file is created), when the file can't be created
        // or when anything throws.
        try {
            String picPath = Environment.getExternalStorageDirectory()+"/belrobex";
            File dir = new File(picPath);
            // mkdir creates only the last directory level and its result is not checked, so a
            // failure appears later as createNewFile throwing and the method returning null.
            if(!dir.exists()) dir.mkdir();
            picPath+="/fj_"+ UUID.randomUUID().toString()+".png";
            File file = new File(picPath);
            if(file.exists()) dir.delete();
            if(bitmap!=null && file.createNewFile()) {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return picPath;
            }else{
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     *质量压缩
     * @package : [projectcloud]
     * @param : [bmp]
     * @return : [android.graphics.Bitmap]
     *
     */
    public static Bitmap compressMemory(Bitmap bmp){
        // Null in gives null out, which lets compress hand a failed decode straight on to
        // saveFile.
        if(bmp==null) return  null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG,100,baos);
        int rate=70;
        // Integer division means the test holds only from 717,824 bytes (701 KiB) up. Below that,
        // the original bitmap is returned untouched rather than a decoded copy.
        if(baos.toByteArray().length/1024>700){
            // Each pass clears the buffer and re-encodes the original at 10 lower quality: 60,
            // then 50, then 40, and so on. For example, a 900 KB encode at quality 100 is retried
            // at 60, and if that gives 500 KB the loop stops.
            while (baos.toByteArray().length/1024>700){
                baos.reset();
                rate-=10;
                bmp.compress(Bitmap.CompressFormat.JPEG,rate,baos);
            }
        }else{
            return bmp;
        }

        // Decoding the final JPEG bytes yields a new bitmap with the same pixel dimensions; only
        // the image quality has dropped.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()),null,null);
    }


    /**
     *照片路径压缩，返回压缩后的照片路径
     * @package : [projectcloud]
     * @param : [path]
     * @return : [java.lang.String]
     *
     */
    public static String compress(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode returns null and only fills outWidth and
        // outHeight, which calculateInSampleSie then reads.
        op.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path,op);
        op.inSampleSize=calculateInSampleSie(op,1024,720);
        op.inJustDecodeBounds = false;
        // The second decode is subsampled by inSampleSize. If the file can't be decoded, bitmap is
        // null and the rest of the chain returns null.
        bitmap = BitmapFactory.decodeFile(path,op);
        bitmap=compressMemory(bitmap);

        return saveFile(bitmap);
    }


    /**
     *
     * 比例缩放
     * @package : [projectcloud]
     * @param : [bitmap]
     * @return : [android.graphics.Bitmap]
     *
     */
    public static Bitmap compressSize(Bitmap bitmap){
        // Expects a non-null bitmap, since getWidth is called on it directly.
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
        // Only the width is checked, so an 800x3000 image is kept as it is. Wider images are
        // scaled uniformly to width 1024: for example, 4000x3000 with ratio 0.256 becomes
        // 1024x768.
        if(w<1024){
            return  bitmap;
        }else {
            float ratio = 1024.0f/w;
            //根据压缩比例确定比例
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            //生成新的图片位图
             bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        return bitmap;
    }

    public static Bitmap compressSizeAndMemory(Bitmap b){
        // Scaling first means the JPEG size check then runs on the smaller image.
        b=compressSize(b);
        b=compressMemory(b);
        return b;
    }

    /**
     *计算缩放比例
     * @package : [projectcloud]
     * @param : [options, reqWidth, reqHeight]
     * @return : [int]
     *
     */
    public static int calculateInSampleSie(BitmapFactory.Options options,int reqWidth,int reqHeight){
        int width=options.outWidth;
        int height=options.outHeight;
        int inSampleSize=1;

        if (width>reqWidth||height>reqHeight){
            int heightRatio = Math.round(height/(float)reqHeight);
            int widthRatio = Math.round(width/(float)reqWidth);
            // Takes the smaller of the two ratios so neither side falls far below its target. With
            // 1024x720, a 4000x3000 image gives round(3.9)=4 and round(4.17)=4, so 4; a 2048x1000
            // image gives 2 and round(1.39)=1, so 1.
            inSampleSize =heightRatio<widthRatio?heightRatio:widthRatio;
        }
        return inSampleSize;
    }

    /**
     *保存图片
     * @package : [projectcloud]
     * @param : [bm, configPath]
     * @return : [java.lang.String]
     *
     */
    public static String savePicture(@Nullable  Bitmap bm,@Nullable String configPath){

        try {
            // A null configPath makes the File constructor throw NullPointerException, which is
            // caught below, so the method returns null.
            File file = new File(configPath);
            if(!file.exists()) file.mkdir();
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
            String now = sdf.format(date);
            configPath=file.toString();
            // The file name is the formatted date, then '#', then a random UUID, then .png, placed
            // inside the configPath directory.
            configPath+="/"+now+"#"+UUID.randomUUID().toString()+".png";
            File picfile = new File(configPath);
            if(picfile.exists()) file.delete();

            if(bm!=null && picfile.createNewFile()) {
                FileOutputStream out = new FileOutputStream(picfile);
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return configPath;
            }else{
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     *获取截图目录
     * @package : [projectcloud]
     * @param : []
     * @return : [java.lang.String]
     *
     */
    public static String getPicturePath(){
        // Only builds the path string; nothing is created on disk here.
        return Environment.getExternalStorageDirectory()+"/belrobex_picCap";
    }

    /**
     *获取相册路径
     * @package : [projectcloud]
     * @param : []
     * @return : [java.lang.String]
     *
     */
    public static String getDCIMPath(){
        // Only builds the path string, like getPicturePath; the directory is not checked or
        // created.
        return Environment.getExternalStorageDirectory()+"/DCIM/belrobex";
    }

}
