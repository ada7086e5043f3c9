/*
 * Shows a swipeable gallery of project pictures. The "pics" extra is parsed as a JSON array of
 * paths, and init builds one DragPhotoView per path. Each view's image is requested from the
 * server base plus the path, with the access token added. A ViewPager shows the prebuilt views in
 * order, its page listener keeps currentIndex and the "n/total" label in step, and the save button
 * writes the current page's bitmap to a file through ImageKIT.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.utilkit.ImageKIT;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wingsofts.dragphotoview.DragPhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 项目图片列表展示
 */
public class ProjectPictureListActivity extends AppCompatActivity {

    @BindView(R.id.picture_viewer)
    ViewPager imagePager;

    @BindView(R.id.txt_index)
    TextView indexView;

    @BindView(R.id.no_data)
    ErrorView errorView;

    @BindView(R.id.pics_info)
    View picInfoView;

    /**
     * Parsed from the intent in init; it stays null if parsing throws.
     */
    private JSONArray projectPics;
    /**
     * Zero-based index of the visible page, updated by the page listener and read by saveImg.
     */
    private int currentIndex;
    /**
     * One view per picture, in the same order as projectPics; the pager adapter serves these views
     * directly.
     */
    private List<DragPhotoView> photoContainers = new ArrayList<>();

    private String server;
    private String token;

    private String currentUrl;


    /**
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 1000×1000 picture takes
     * 2,000,000 bytes instead of 4,000,000.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.icon_error_tip) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放类型
            .build(); // 构建完成

    public ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_picture_list);

        ButterKnife.bind(this);

        SharedPreferences sp = getSharedPreferences("server", Context.MODE_PRIVATE);
        server = sp.getString("server", "");
        // The token is read once here and reused for every image URL built in init.
        token =  BelrobexDB.getInstance(this).getToken().getAccessToken();

        // init runs before the adapter is set, so getCount already sees the filled list.
        init();

        imagePager.setAdapter(new Adapter());

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager's position becomes currentIndex before the label is refreshed.
                currentIndex = position;
                onIndexChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void init() {
        try {
            // A missing or malformed extra throws, and the catch shows the same "no pictures"
            // state as an empty array.
            projectPics = new JSONArray(getIntent().getStringExtra("pics"));

            // An empty array hides the info panel and shows the error view, leaving
            // photoContainers empty.
            if(projectPics.length() == 0){
                picInfoView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setTips("无图片");
            } else {
                photoContainers = new ArrayList<>();

                DragPhotoView photoView;
                String imageUri;
                for (int i = 0; i < projectPics.length(); i++) {

                    photoView = new DragPhotoView(this);
                    // When the user drags a photo away, the gallery closes.
                    photoView.setOnExitListener((view, x, y, width, height) -> {
                        onBackPressed();
                        finish();
                    });
                    // The token is joined with "&", so a path that already carries a query string
                    // gets it as one more parameter.
                    imageUri = server + projectPics.getString(i) + "&accessToken=" + token;
                    // displayImage loads in the background; the view stays empty until the bitmap
                    // arrives, or shows the error icon on failure.
                    imageLoader.displayImage(imageUri, photoView, options);
                    photoContainers.add(photoView);
                }
                currentIndex = 0;
                // Sets the label to "1/total" for the first page.
                onIndexChanged();
            }
        } catch (Exception e) {
            picInfoView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setTips("无图片");
        }
    }

    private void onIndexChanged() {
        try {
            // Integer addition runs before concatenation here: with currentIndex 2 and 5 pictures,
            // 2 + 1 gives 3 and the label reads "3/5".
            indexView.setText(currentIndex + 1 + "/" + projectPics.length());
        } catch (Exception e) {
            Tiper.tip("图片解析错误...");
            e.printStackTrace();
        }

    }

    @OnClick(R.id.btn_save_img)
    public void saveImg(View view) {
        // Saves only once the loader has set a BitmapDrawable on the current page.
        Drawable drawable = photoContainers.get(currentIndex).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            Tiper.tip("图片加载中，请稍后");
            return;
        }
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        Log.i("save img", "saveImg: " + bitmap.getByteCount());
        // ImageKIT.saveFile returns the path it wrote to, which is shown in the success tip.
        String path = ImageKIT.saveFile(bitmap);
        Tiper.tip("保存成功:" + path);
    }

    /**
     * Serves the prebuilt views. instantiateItem returns the view itself as the page key, so
     * isViewFromObject can compare by identity.
     */
    private class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoContainers.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(photoContainers.get(position));
            return photoContainers.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page from the pager but keeps it in photoContainers, so the same loaded
            // view can be added again later.
            container.removeView((View) object);
        }
    }
}
