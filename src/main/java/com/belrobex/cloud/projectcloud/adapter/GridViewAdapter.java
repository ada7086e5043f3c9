/*
 * Shows a list of local file paths as a grid of square thumbnails, each side set to the pixel size
 * passed in, and loads the images through Universal Image Loader. PictureListAdapter builds one
 * per date group, with a size computed from the screen width. Tapping a cell opens
 * PictureControlActivity with the path in the extra "filepath".
 */
package com.belrobex.cloud.projectcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.PictureControlActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    /**
     * Shows small_loading while a file decodes and error if it fails, and keeps decoded bitmaps in
     * memory and disk caches. It decodes as RGB_565, which stores 2 bytes per pixel instead of the
     * 4 of ARGB_8888.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.small_loading)
            .showImageOnFail(R.drawable.error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    /**
     * The library singleton; it must have been initialised with a configuration before the first
     * displayImage call here.
     */
    public ImageLoader imageLoader;
    private List<String> pictures;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Side length in pixels of each cell, applied to both the width and the height of the image.
     */
    private int size;

    public GridViewAdapter(Context context, List<String> pictures,int size) {
        this.imageLoader = ImageLoader.getInstance();
        this.context = context;
        this.pictures = pictures;
        this.mInflater = LayoutInflater.from(context);
        this.size=size;
    }

    /**
     * Both overrides keep BaseAdapter's defaults: a single view type, numbered 0.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String path = pictures.get(position);
        ViewHolder vi;
        View view;
        if (convertView == null) {
            vi = new ViewHolder();
            view = mInflater.inflate(R.layout.item_picture_manage_img, null);

            vi.img = (ImageView) view.findViewById(R.id.img_picture_img);
            String imageUri = ImageDownloader.Scheme.FILE.wrap(path);    //动态网格里面的图片
            imageLoader.displayImage(imageUri, vi.img, options);
            view.setTag(vi);

        } else {
            view = convertView;
            vi = (ViewHolder) view.getTag();

        }
        // Size is applied on every call, so recycled cells take this adapter's size too.
        ViewGroup.LayoutParams ll= vi.img.getLayoutParams();
        ll.height=size;
        ll.width=size;
        vi.img.setLayoutParams(ll);

        String imageUri = ImageDownloader.Scheme.FILE.wrap(path);    //动态网格里面的图片
        // displayImage binds the request to this ImageView, so a recycled cell shows the new path
        // instead of a late result for the old one.
        imageLoader.displayImage(imageUri,vi.img, options);
        //每个图片响应的点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, PictureControlActivity.class);
                intent.putExtra("filepath",path);
                context.startActivity(intent);
            }
        });



        return view;
    }

    private class ViewHolder {
        ImageView img;
    }

}
