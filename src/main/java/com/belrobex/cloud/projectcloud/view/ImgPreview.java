/*
 * Full-screen viewer that shows one image, passed as the "uri" string extra, in a draggable photo
 * view, and closes when the user taps it or drags it away.
 */
package com.belrobex.cloud.projectcloud.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrobex.cloud.projectcloud.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wingsofts.dragphotoview.DragPhotoView;

public class ImgPreview extends AppCompatActivity{
    /**
     * Shows a placeholder while loading and an error image on failure, caches in memory and on
     * disk, and decodes to RGB_565, which uses two bytes per pixel instead of four.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.load) //资源文件中的图片
            .showImageOnFail(R.drawable.error) //加载失败的图片
            .cacheInMemory(true) //是否内存缓存
            .cacheOnDisk(true) //启用缓存磁盘
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);

        DragPhotoView img = (DragPhotoView) findViewById(R.id.img_viewer);
        // Universal Image Loader's shared instance must already be initialised before displayImage
        // is called.
        ImageLoader imageLoader = ImageLoader.getInstance();
        String uri = getIntent().getStringExtra("uri");

        // Without the extra nothing is loaded, and the view stays empty until the user closes it.
        if (uri != null) {
            imageLoader.displayImage(uri, img, options);
        }

        // The exit gesture and a single tap both finish the activity.
        img.setOnExitListener((view, startX, startY, viewWidth, viewHeight) -> finish());

        img.setOnTapListener((view) -> finish());
    }
}
