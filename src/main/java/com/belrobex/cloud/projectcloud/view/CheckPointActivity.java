/*
 * Shows one project's items as a single list in one of three modes picked by the "kind" extra:
 * checkpoints, sections or checkpoint types. onCreate calls init, which reads the token, server
 * and extras and sets up the navbar. getCheckpoints then sends one request, and onResponse parses
 * its JSON into three lists. loadData turns the list for the current mode into InfoEntity rows in
 * coll, which CPAdapter shows. Tapping a checkpoint row opens InTimeActivity with a built link.
 * Tapping a section or type row refills coll in place with its checkpoints and sets previous and
 * back, so the navbar back button can rebuild the parent list through loadPrevious.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.CheckPoint;
import com.belrobex.cloud.projectcloud.entity.CheckPointType;
import com.belrobex.cloud.projectcloud.entity.ProjectSection;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.head.SearchInterface;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPointActivity extends AppCompatActivity implements LWRetrofitCallback{

    private ListView list;
    private Navbar navbar;
    private ErrorView noDatTipControl;
    private MaterialDialog pd;

    /**
     * Access token from BelrobexDB; it is put into the link built when a checkpoint row is tapped.
     */
    private String token;
    /**
     * Base URL from the "server" preferences, or an empty string when none is saved; prefixes both
     * parts of the checkpoint link.
     */
    private String server;
    /**
     * Project id from the intent; sent with the data request and put into the chart link.
     */
    private String gcxmbh;
    private String gcxmmc;
    /**
     * "1" selects checkpoints and "2" sections; any other value, null included, selects checkpoint
     * types.
     */
    private String kind;

    /**
     * Which parent list the back button rebuilds: 2 for sections, 3 for types; 1 means there is
     * nothing to rebuild.
     */
    private int previous = 1;
    /**
     * True while the back button should close the screen; set false when a section or type row is
     * opened, and true again by loadPrevious.
     */
    private boolean back = true;
    /**
     * Set only when the first load yields at least one row; loadPrevious puts it back on the
     * ListView.
     */
    private CPAdapter adapter;
    private List<CheckPoint> checkPoints;
    private List<ProjectSection> sections;
    private List<CheckPointType> checkPointTypes;
    /**
     * Current rows; onResponse replaces it with loadData's result, and from then on drill-downs
     * and loadPrevious clear and refill that same list so the adapter sharing it sees the change.
     */
    private List<InfoEntity> coll = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_point);
        init();
    }


    /**
     * The views must be found before notifyTypeChange touches navbar, and pd must be built before
     * getCheckpoints shows it.
     */
    public void init(){
        this.token = BelrobexDB.getInstance(this).getToken().getAccessToken();
        SharedPreferences sp = getSharedPreferences("server", MODE_PRIVATE);
        this.server = sp.getString("server","");
        this.gcxmbh = getIntent().getStringExtra("gcxmbh");
        this.gcxmmc = getIntent().getStringExtra("gcxmmc");
        this.kind = getIntent().getStringExtra("kind");
        this.list = (ListView)findViewById(R.id.list_check_point);
        this.navbar = (Navbar)findViewById(R.id.nav_bar);
        this.noDatTipControl = (ErrorView)findViewById(R.id.no_data);

        // The mode also sets the search state: only the checkpoint mode ("1") turns search on.
        if("1".equals(this.kind)){
            this.gcxmmc = this.gcxmmc+"/测点";
            notifyTypeChange(InfoEntity.TYPE_CHECK_POINT);
        } else if("2".equals(this.kind)){
            this.gcxmmc = this.gcxmmc+"/截面";
            notifyTypeChange(InfoEntity.TYPE_SECTION);
        } else {
            this.gcxmmc = this.gcxmmc+"/测点类型";
            notifyTypeChange(InfoEntity.TYPE_POINT_TYPE);
        }
        this.navbar.setTitle("测点列表");
        // Routes the navbar back button to btnBackClicked, which can step back up a level instead
        // of closing.
        this.navbar.addBtnBackClickListener(this::btnBackClicked);
        this.pd = new MaterialDialog.Builder(this).title("提示").content("数据加载中").progress(true, 0).build();
        getCheckpoints();
    }


    /**
     * Only TYPE_CHECK_POINT (0) turns search on and registers a new SearchInterface; the section
     * and type modes turn search off.
     */
    public void notifyTypeChange(int type){
        if(type == 0) {
            navbar.setSearchEnable(true);
            navbar.addSearchListener(new SearchInterface() {
                @Override
                public String keyword(String s) {
                    // Keeps the rows of coll whose text contains the keyword as a substring; for
                    // example "A" keeps "A1" and "BA". Matches get their own adapter, and an empty
                    // result shows a no-results tip instead.
                    if (s != null) {
                        List tempList = new ArrayList<>();
                        for (InfoEntity entity : coll) {
                            if (entity.text.contains(s)) {
                                tempList.add(entity);
                            }
                        }
                        if (tempList.size() > 0) {
                            list.setAdapter(new CPAdapter(tempList));
                            noDatTipControl.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                        } else {
                            list.setVisibility(View.GONE);
                            noDatTipControl.setTips("无搜索结果");
                            noDatTipControl.setVisibility(View.VISIBLE);
                        }
                    }
                    return null;
                }

                @Override
                public void statusChanged(int status) {
                    // A status of 1 shows the full coll again in a fresh adapter.
                    if(1 == status){
                        list.setAdapter(new CPAdapter(coll));
                    }
                }
            });
        } else {
            navbar.setSearchEnable(false);
        }
    }

    /**
     * Builds rows for a kind and records that kind in previous as 1, 2 or 3. A null source list
     * gives an empty result.
     */
    public List<InfoEntity> loadData(String kind){
        Log.i("kind",String.valueOf(kind));
        List<InfoEntity> list = new ArrayList<>();
        if("1".equals(kind) ){
            this.previous = 1;
            if(this.checkPoints != null) {
                for (int i = 0; i < this.checkPoints.size(); i++) {
                    CheckPoint point = this.checkPoints.get(i);
                    InfoEntity entity = new InfoEntity();
                    entity.text = point.getCdmc();
                    entity.bm = point.getCdbm();
                    entity.type = InfoEntity.TYPE_CHECK_POINT;//测点
                    list.add(entity);
                }
            }
        } else if("2".equals(kind)){
            this.previous = 2;
            if(this.sections != null) {
                for (ProjectSection section : this.sections) {
                    InfoEntity entity = new InfoEntity();
                    entity.text = section.getJmmc();
                    entity.bm = section.getJmbh();
                    entity.type = InfoEntity.TYPE_SECTION;//截面
                    list.add(entity);
                }
            }
        } else {
            // In type mode, a type is added only when at least one checkpoint has the same cdlxbh,
            // and the break stops at the first match so each type appears once. For example, types
            // T1 and T2 with checkpoints only of T1 give one row, T1.
            this.previous = 3;
            if(this.checkPointTypes != null) {
                for (CheckPointType pointType : this.checkPointTypes) {
                    InfoEntity entity = new InfoEntity();
                    for(int i=0; i<this.checkPoints.size(); i++){
                        if(this.checkPoints.get(i).getCdlxbh().equals(pointType.getCdlxbh())){
                            entity.text = pointType.getCdlx();
                            entity.bm = pointType.getCdlxbh();
                            entity.type = InfoEntity.TYPE_POINT_TYPE;//测点类型
                            list.add(entity);
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }


    /**
     * Request code 203 goes to the callback but neither callback reads it; pd stays open until
     * onResponse or onError dismisses it.
     */
    public void getCheckpoints(){
        this.pd.show();
        APIService request = APIRetrofit.create(APIService.class);
        APICall caller = new APICall();
        caller.request(request.getProjectBasedata(this.gcxmbh),203,this);
    }


    @Override
    public void onResponse(String body, int code, int requestCode) {
        pd.dismiss();
        if(ResponseCode.NOT_AUTHORIZED == code){
            HttpErrorHandler.error401(this);
        } else if(ResponseCode.OK == code && null != body && !"".equals(body)){
            try {
                // A missing top-level key throws and is caught below. A malformed element inside
                // an array makes that parser return null instead; for checkpoints that is a parse
                // failure too.
                JSONObject jsonObject = new JSONObject(body);
                //解析传感器数据
                this.checkPoints = parseCheckpointsListFromJson(jsonObject.getJSONArray("checkpoints"));
                if (this.checkPoints == null) throw new JSONException("checkpoints");
                //解析测点类型
                this.checkPointTypes = partseCheckpointTypeFromJson(jsonObject.getJSONArray("checkpointType"));
                //解析截面信息
                this.sections = parseCheckpointSectionsFromJson(jsonObject.getJSONArray("sections"));
                //生成数据源
                this.coll = loadData(this.kind);
                // With no rows the list is hidden and the no-data tip shown, and adapter stays
                // null.
                if(coll.size() > 0) {
                    this.adapter = new CPAdapter(this.coll);
                    this.list.setAdapter(this.adapter);
                } else {
                    this.list.setVisibility(View.GONE);
                    this.noDatTipControl.setVisibility(View.VISIBLE);
                    this.noDatTipControl.setTips("无传感器");
                }
            }catch(Exception e){
                e.printStackTrace();
                Tiper.tip("解析传感器数据失败");
            }
        } else {
            Tiper.tip("获取传感器数据出错");
        }
    }

    @Override
    public void onError(String message, int requestCode) {
        pd.dismiss();
        Tiper.tip("获取传感器数据出错，请稍后再试");
        this.list.setVisibility(View.GONE);
        this.noDatTipControl.setVisibility(View.VISIBLE);
        this.noDatTipControl.setTips("无传感器");
    }

    /**
     * Shows the list it is given without copying it, so clearing and refilling that list in place
     * changes what is shown; a row's id is its position.
     */
    private class CPAdapter extends BaseAdapter {
        private List<InfoEntity> coll;

        private CPAdapter(List<InfoEntity> coll){ this.coll = coll; }

        @Override
        public int getCount(){
            return this.coll.size();
        }

        @Override
        public Object getItem(int i){
            return coll.get(i);
        }

        @Override
        public long getItemId(int i){
            return i;
        }

        /**
         * Reuses a recycled row view when one is given and attaches a new click listener on every
         * bind, bound to the entity at this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup){
            InfoEntity entity = coll.get(position);
            if(view == null){
                view = View.inflate(CheckPointActivity.this, R.layout.check_point_item, null);
            }
            TextView txtName = (TextView)view.findViewById(R.id.txt_name);
            txtName.setText(entity.text);
            view.setOnClickListener(view1 -> {
                int type = entity.type;
                String bm = entity.bm;

                if(type == InfoEntity.TYPE_CHECK_POINT){
                    Intent i = new Intent(CheckPointActivity.this, InTimeActivity.class);
                    try {
                        // The inner chart URL is URL-encoded as UTF-8 so its own ?, &, [ ] and =
                        // stay inside the outer url parameter. For bm "C01" it carries
                        // projectId=<gcxmbh>&CdsjbQuery[cdbm]=C01; if encoding throws, a tip is
                        // shown and no screen opens.
                        String url = server + "/link?accessToken="+token+"&url="+ URLEncoder.encode(
                                server+"/project-checkpoint-data-chart?projectId="+gcxmbh+"&CdsjbQuery[cdbm]="+bm+"&deviceType=android&webappVersion=2",
                                "utf-8");
                        i.putExtra("url", url);
                    }catch (Exception e){
                        e.printStackTrace();
                        Tiper.tip("发生未知错误,请重试");
                        return;
                    }
                    startActivity(i);
                } else if(type == InfoEntity.TYPE_SECTION){
                    // A section row switches to its checkpoints: previous=2 and back=false make
                    // the next back press rebuild the sections, and search turns on for the
                    // checkpoint rows.
                    previous = 2;
                    back = false;
                    notifyTypeChange(InfoEntity.TYPE_CHECK_POINT);
                    // Empties the shared list in place rather than replacing it, so this adapter
                    // keeps pointing at the rows it shows.
                    coll.removeAll(coll);
                    for(CheckPoint p : checkPoints){
                        // Keeps the checkpoints whose jmbh equals the tapped section's bm.
                        if(p.getJmbh().equals(bm)){
                            InfoEntity e = new InfoEntity();
                            e.type = InfoEntity.TYPE_CHECK_POINT;
                            e.bm = p.getCdbm();
                            e.text = p.getCdmc();
                            coll.add(e);
                            CPAdapter.this.notifyDataSetChanged();
                        }
                    }
                    // With no matches the no-data view shows whatever tip text it last had.
                    if(coll.size()>0){
                        list.setVisibility(View.VISIBLE);
                        noDatTipControl.setVisibility(View.GONE);
                    } else {
                        list.setVisibility(View.GONE);
                        noDatTipControl.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A type row does the same as a section row but filters on cdlxbh, and
                    // previous=3 makes back rebuild the type list.
                    previous = 3;
                    back = false;
                    notifyTypeChange(InfoEntity.TYPE_CHECK_POINT);
                    coll.removeAll(coll);
                    for(CheckPoint p : checkPoints){
                        if(p.getCdlxbh().equals(bm)){
                            InfoEntity e = new InfoEntity();
                            e.bm = p.getCdbm();
                            e.text = p.getCdmc();
                            e.type = InfoEntity.TYPE_CHECK_POINT;
                            coll.add(e);
                            CPAdapter.this.notifyDataSetChanged();
                        }
                    }
                    if(coll.size()>0){
                        list.setVisibility(View.VISIBLE);
                        noDatTipControl.setVisibility(View.GONE);
                    } else {
                        list.setVisibility(View.GONE);
                        noDatTipControl.setVisibility(View.VISIBLE);
                    }
                }
            });
            return view;
        }
    }


    /**
     * 解析发送过来的传感器Json数据
     */
    @Nullable
    private List<CheckPoint> parseCheckpointsListFromJson(@NotNull JSONArray jsonArray){
        // An empty array gives an empty list; each element must have all eleven keys read below.
        List<CheckPoint> checkpoints = null;
        try{
            checkpoints = new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                CheckPoint checkPoint = new CheckPoint();
                checkPoint.setBz(jsonArray.getJSONObject(i).getString("bz"));
                checkPoint.setCdbm(jsonArray.getJSONObject(i).getString("cdbm"));
                checkPoint.setCdlxbh(jsonArray.getJSONObject(i).getString("cdlxbh"));
                checkPoint.setCdmc(jsonArray.getJSONObject(i).getString("cdmc"));
                checkPoint.setCgqbm(jsonArray.getJSONObject(i).getString("cgqbm"));
                checkPoint.setGcxmbh(jsonArray.getJSONObject(i).getString("gcxmbh"));
                checkPoint.setJmbh(jsonArray.getJSONObject(i).getString("jmbh"));
                checkPoint.setSfqy(jsonArray.getJSONObject(i).getString("sfqy"));
                checkPoint.setWzms(jsonArray.getJSONObject(i).getString("wzms"));
                checkPoint.setSjdw(jsonArray.getJSONObject(i).getString("sjdw"));
                checkPoint.setCdlx(jsonArray.getJSONObject(i).getString("cdlx"));
                checkpoints.add(checkPoint);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return checkpoints;
    }


    @Nullable
    private List<CheckPointType> partseCheckpointTypeFromJson(@NotNull JSONArray array){
        List<CheckPointType> types = null;
        try{
            types = new ArrayList<>();
            for(int i=0; i<array.length(); i++){
                CheckPointType t = new CheckPointType();
                t.setCdlx(array.getJSONObject(i).getString("cdlx"));
                t.setCdlxbh(array.getJSONObject(i).getString("cdlxbh"));
                types.add(t);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return types;
    }


    @Nullable
    private List<ProjectSection> parseCheckpointSectionsFromJson(@NotNull JSONArray array){
        List<ProjectSection> project_sections = null;
        try{
            project_sections = new ArrayList<>();
            for (int i=0; i<array.length(); i++){
                ProjectSection section = new ProjectSection();
                section.setGcxmbh(array.getJSONObject(i).getString("gcxmbh"));
                section.setJmbh(array.getJSONObject(i).getString("jmbh"));
                section.setJmmc(array.getJSONObject(i).getString("jmmc"));
                project_sections.add(section);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return project_sections;
    }

    /**
     * Rebuilds the section list (2) or the type list (anything else) into coll in place and shows
     * it through this.adapter. Needs this.adapter, sections, checkPointTypes and checkPoints to be
     * non-null.
     */
    public void loadPrevious(int previous){
        // Setting back here makes the next back press close the screen.
        this.back = true;
        // Reattaches the main adapter, because a search may have left a filtered adapter on the
        // list.
        list.setAdapter(adapter);
        list.setVisibility(View.VISIBLE);
        noDatTipControl.setVisibility(View.GONE);
        if(previous == 2){
            notifyTypeChange(InfoEntity.TYPE_SECTION);
            coll.removeAll(coll);
            for(ProjectSection s : sections){
                InfoEntity entity = new InfoEntity();
                entity.text = s.getJmmc();
                entity.type = InfoEntity.TYPE_SECTION;
                entity.bm = s.getJmbh();
                coll.add(entity);
                adapter.notifyDataSetChanged();
            }
        } else {
            notifyTypeChange(InfoEntity.TYPE_POINT_TYPE);
            coll.removeAll(coll);
            // Uses the same filter as loadData: only types that at least one checkpoint refers to.
            for(CheckPointType t : this.checkPointTypes){
                InfoEntity entity = new InfoEntity();
                for(int i=0; i<checkPoints.size(); i++){
                    if(checkPoints.get(i).getCdlxbh().equals(t.getCdlxbh())) {
                        entity.text = t.getCdlx();
                        entity.bm = t.getCdlxbh();
                        entity.type = InfoEntity.TYPE_POINT_TYPE;
                        coll.add(entity);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }


    /**
     * One list row: text is shown, and bm is the code used to filter checkpoints or build the
     * chart link; type picks which click branch runs.
     */
    private class InfoEntity{
        public static final int TYPE_CHECK_POINT = 0;//测点
        public static final int TYPE_SECTION = 1;//截面
        public static final int TYPE_POINT_TYPE = 2;//测点类型
        int type;//0表示测点，1表示截面，2表示测点类型
        String text;
        String bm;
    }



    /**
     * For kind "2": a section tap sets back=false and previous=2; the first back press rebuilds
     * the sections and resets previous to 1; the second press finds back true and closes the
     * screen.
     */
    public void btnBackClicked(View view){
        if(this.back){
            finish();
        } else {
            if(this.previous != 1){
                loadPrevious(previous);
                this.previous = 1;
            } else {
                finish();
            }
        }
    }
}
