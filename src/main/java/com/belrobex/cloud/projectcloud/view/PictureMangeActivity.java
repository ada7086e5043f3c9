/*
 * Album screen that groups the files in ImageKIT's picture directory by the date at the start of
 * their names and hands one entry per day to PictureListAdapter. init resets both lists and calls
 * getData, which collects the distinct date prefixes and sorts them newest first. For each prefix
 * it builds a JSON object with "date" and an "imgs" array of matching paths. init runs from
 * onCreate and again from every onResume, so the list is rebuilt from disk each time the screen
 * returns, including twice on first launch. Fresh lists on each run keep entries from doubling.
 */
package com.belrobex.cloud.projectcloud.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.adapter.PictureListAdapter;
import com.belrobex.cloud.projectcloud.utilkit.ImageKIT;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册管理
 */

public class PictureMangeActivity extends AppCompatActivity{

    @BindView(R.id.list_picture)
    ListView listPictures;
    @BindView(R.id.no_data)
    ErrorView noData;
    @BindView(R.id.nav_bar)
    Navbar navbar;
    /**
     * picture holds one {date, imgs} object per day in display order. date holds the distinct
     * prefixes and drives that order.
     */
    private List<JSONObject> picture;
    private List<String> date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_picture_mange);
        ButterKnife.bind(this);
        this.init();
    }

    /*
    * 初始化方法
    * */
    public void init(){
        navbar.setTitle("相册");
        navbar.setSearchEnable(false);
        picture = new ArrayList<>();
        date = new ArrayList<>();
        this.getData();
        // With no files the list is hidden and the error view shows a tip, but an adapter is still
        // attached with the empty list.
        if(picture.size() == 0){
            listPictures.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setTips("未发现截图文件");
        }
        PictureListAdapter adapter = new PictureListAdapter(this,picture);
        listPictures.setAdapter(adapter);
    }

    /*
    * 获取数据
    * */
    public void getData(){
        try{
            String path = ImageKIT.getPicturePath();
            File pathFile = new File(path);
            if(pathFile.exists() && pathFile.canRead()){
                File[] files = pathFile.listFiles();
                for(int i=0;i<files.length;i++){
                    String filename = files[i].getName();
                    // File names begin with a 10-character "yyyy-MM-dd" date. A shorter name is
                    // skipped.
                    if (filename.length() >= 10) addDate(filename.substring(0,10));
                }
                // Sorts newest first: a later date returns -1 and moves ahead, while equal dates
                // and unparsable prefixes return 1.
                Collections.sort(date,(o1, o2) -> {
                    try {
                        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        Date date1 = sdf.parse(o1);
                        Date date2 = sdf.parse(o2);
                        if(date1.getTime() > date2.getTime())
                            return -1;
                        return 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 1;
                });
                for(int i=0;i<date.size();i++){
                    JSONObject j = new JSONObject();
                    JSONArray imarr = new JSONArray();
                    String d = date.get(i);
                    j.put("date",d);
                    // Each file whose name begins with the day's prefix joins that group, in the
                    // order listFiles returned them. Names shorter than 10 characters never match
                    // any group.
                    for(int k=0;k<files.length;k++){
                        if(files[k].getName().startsWith(d)){
                            imarr.put(files[k].getPath());
                        }
                    }
                    j.put("imgs",imarr);
                    picture.add(j);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加日期到列表
     * @param d 日期
     */
    private void addDate(String d){
        // Keeps date free of duplicates, so each day produces exactly one group.
        if(date.contains(d)){
            return;
        }
        date.add(d);
    }

    public void btnBackClicked(View view){
        // Calls the superclass directly, closing the screen as the system back key would.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Rebuilding here lets the album reflect files added or removed while the screen was
        // hidden.
        this.init();
        super.onResume();
    }
}
