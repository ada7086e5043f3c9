/*
 * Full-screen viewer that pages through the .png files in ImageKIT's picture directory, starting
 * at the file named by the "filepath" extra. init builds the path list once through getData, which
 * records the current file's position in index. Every move, deletion or first show goes through
 * onIndexChange, which clamps index, loads the image and updates the "n/total" label. A horizontal
 * fling steps index by one and dragging the photo away closes the screen. btnSave copies the
 * current image into the DCIM folder, and btnDelete removes it from disk and from the list after
 * confirmation.
 */
package com.belrobex.cloud.projectcloud.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.utilkit.ImageKIT;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.wingsofts.dragphotoview.DragPhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureControlActivity extends AppCompatActivity{

    private DragPhotoView photoView;
    private List<String> data;// 图片列表
    private String currentPath;// 当前图片路径
    private int index;// 当前图片序号
    private TextView txtIndex;// 图片序号
    /**
     * Failed loads show an error icon. RGB_565 uses two bytes per pixel instead of four, and
     * decoded images are cached both in memory and on disk.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.icon_error_tip)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    public ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_picture_control);

        this.init();
    }

    // 初始化
    public void init() {
        // Must be read before getData, which compares each listed path against it.
        currentPath = getIntent().getStringExtra("filepath");
        System.out.println(currentPath);
        data = new ArrayList<>();
        getData();
        photoView = (DragPhotoView) findViewById(R.id.img_preview);

        photoView.setOnExitListener((view, x, y, width, height) -> {
            onBackPressed();
            finish();
        });

        // Only the horizontal start and end positions of the fling are passed on.
        photoView.setOnSingleFlingListener((event1,event2,velocityX, velocityY) -> {
            handleOnTapListener(event1.getX(),event2.getX());
            return false;
        });

        txtIndex = (TextView) findViewById(R.id.txt_index);
        // index keeps its field default of 0 when currentPath is not in the list, so the first
        // image is shown in that case.
        if(index != -1){
            onIndexChange();
        }
    }

    public void getData(){
        String path = ImageKIT.getPicturePath();
        File file = new File(path);
        if(file.exists() && file.canRead()){
            File[] files = file.listFiles();
            for(File f:files){
                String name = f.getPath();
                // Only names ending in lower-case ".png" are kept; other files in the folder are
                // ignored.
                if(name.endsWith(".png")){
                    data.add(name);
                }
            }
        }
        // Reverses whatever order listFiles returned, so the viewer's order follows the file
        // system's listing.
        Collections.reverse(data);
        for(int i=0;i<data.size();i++){
            // currentPath must equal the listed path string exactly, including the directory
            // prefix from getPicturePath.
            if(data.get(i).equals(currentPath)){
                index = i;
                break;
            }
        }
    }

    public void onIndexChange(){
        // With an empty list the screen closes. Since there is no return here, the check below
        // sets index to 0 - 1 = -1, and the -1 branch returns before data.get runs.
        if(data.size() <= 0){
            this.onBackPressed();
            finish();
        }
        // Clamps after a deletion. For example, with three images and the last one (index 2)
        // deleted, index drops to 1 and the label reads "2/2".
        if(index>= data.size()){
            index = data.size()-1;
        }
        if(index == -1){
            this.onBackPressed();
            return;
        }
        currentPath = data.get(index);
        // Universal Image Loader takes URIs, so the local path is wrapped in the file scheme
        // first.
        String imageUrl = ImageDownloader.Scheme.FILE.wrap(currentPath);
        imageLoader.displayImage(imageUrl,photoView,options);
        txtIndex.setText((index+1)+"/"+data.size());
    }

    public void handleOnTapListener(float px,float cx){
        // 下一张
        if(cx - px <= 50){
            if(index < data.size()-1){
                index ++;
                onIndexChange();
            }else{
                Toast.makeText(this,"已经滑到最后一张照片了",Toast.LENGTH_SHORT).show();
            }
        // 上一张
        }else{
            if(index >= 1){
                index--;
                onIndexChange();
            }else{
                Toast.makeText(this,"已经滑到第一张照片了",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void btnSave(View view){
        // Decodes the whole file before ImageKIT writes it to the DCIM path. A null result from
        // savePicture is reported as an error.
        Bitmap bm = BitmapFactory.decodeFile(currentPath);
        String file = ImageKIT.savePicture(bm,ImageKIT.getDCIMPath());
        if(file!=null){
            Toast.makeText(this,"照片已保存到acme相册中",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"错误",Toast.LENGTH_SHORT).show();
        }
    }

    public void btnDelete(View view){
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确认删除该图片?")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    // Runs only on the positive button. If the file can't be read or delete fails,
                    // the list and display stay unchanged and no message appears.
                    File file = new File(currentPath);
                    if(file.exists() && file.canRead()){
                        if(file.delete()){
                            System.out.println(data.get(index));
                            // currentPath was set from data.get(index), so removing at index drops
                            // the deleted file's entry. onIndexChange then shows the image that
                            // slid into that slot, or the new last one.
                            data.remove(index);
                            Tiper.tip("照片删除成功");
                            onIndexChange();
                        }
                    }
                })
                .build().show();
    }
}
