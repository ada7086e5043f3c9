/*
 * Loads the project status overview from the API, lists it through ProjectListAdapter and filters
 * it locally by keyword. onCreateView prepares the service, caller, progress dialog and an empty
 * adapter. onStart then calls getProjects, which requests only while projectData is still empty,
 * so data loaded once is not fetched again. Replies arrive through the LWRetrofitCallback methods
 * onResponse and onError. The projectData they store is what getProjectData and searchWithKeyword
 * read.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.adapter.ProjectListAdapter;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.push.PushClient;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工程列表 fragment
 */
public class ProjectListFragment extends Fragment implements LWRetrofitCallback {

    private ListView listView;
    private ErrorView errorView;

    APIService apiService;
    APICall<ResponseBody> caller;

    MaterialDialog processDialog;

    private JSONArray projectData;
    private ProjectListAdapter adapter;

    private PushClient push = PushClient.build();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_list, container, false);

        listView = (ListView) view.findViewById(R.id.list_project_list);
        errorView = (ErrorView) view.findViewById(R.id.no_data);

        apiService = APIRetrofit.create(APIService.class);
        caller = new APICall<>();

        // Cannot be dismissed by the user; onResponse and onError close it on every outcome.
        processDialog = new MaterialDialog.Builder(getContext())
                .title("提示")
                .content("数据加载中，请稍后...")
                .progress(true, 0)
                .cancelable(false)
                .build();

        // Starting empty makes the first onStart request data, and gives the adapter a non-null
        // array.
        projectData = new JSONArray();
        adapter = new ProjectListAdapter(projectData, getContext());
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getProjects();
    }

    /**
     * An empty reply or an error leaves projectData empty, so the next onStart requests again;
     * request code 203 is echoed back to the callbacks.
     */
    private void getProjects() {
        if(projectData.length() == 0) {
            processDialog.show();
            caller.request(apiService.getProjectStatusOverview(1, 20), 203, this);
        }
    }

    /**
     * Linear scan comparing each "gcxmbh" with projectId, returning the first match. Returns null
     * when nothing matches or a row lacks the key. projectId must be non-null, since equals is
     * called on it.
     */
    public JSONObject getProjectData(@NonNull String projectId) {

        if(projectData == null) {
            return null;
        }

        try {
            for(int i=0; i<projectData.length(); i++) {
                JSONObject obj = projectData.getJSONObject(i);
                if(projectId.equals(obj.getString("gcxmbh"))) {
                    return obj;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     *
     * @param response 响应管体
     * @param statusCode 状态码
     * @param requestCode 请求码
     */
    @Override
    public void onResponse(String response, int statusCode, int requestCode) {
        if(processDialog.isShowing()) {
            processDialog.dismiss();
        }

        // A non-OK status, a null body or an empty body counts as failure. A 401 goes to the
        // shared handler; any other failure gets a retry tip.
        if(ResponseCode.OK != statusCode || response == null || "".equals(response)) {
            if(ResponseCode.NOT_AUTHORIZED == statusCode) {
                HttpErrorHandler.error401(getActivity());
            } else {
                Tiper.tip("获取工程项目数据发生异常错误，请稍后重试");
            }
        } else {
            try {
                // The body must be a top-level JSON array; anything else throws and shows the
                // parse-failure tip.
                JSONArray dataArr = new JSONArray(response);

                // An empty array keeps projectData empty and shows the no-projects tip.
                if(dataArr.length() == 0) {
                    listView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setTips("无工程项目");
                } else {
                    // A new adapter is bound because the old one holds a reference to the previous
                    // array.
                    projectData = dataArr;
                    adapter.notifyDataSetChanged();
                    adapter = new ProjectListAdapter(projectData, getContext());
                    listView.setAdapter(adapter);
                    errorView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Tiper.tip("数据解析失败");
            }
        }
    }

    /**
     * 请求失败
     * @param requestCode 请求码
     */
    @Override
    public void onError(String errMsg, int requestCode) {
        // projectData is left unchanged, so an empty list is fetched again on the next onStart.
        if(processDialog.isShowing()) {
            processDialog.dismiss();
        }
        Tiper.tip("获取工程项目数据发生异常错误，请稍后重试");
    }

    /**
     * An empty keyword restores the full list, and null does nothing. Any other keyword keeps rows
     * whose "mc" contains it, case-sensitively: "lp" matches "Alpha". A row without "mc" aborts
     * the filter and leaves the view as it was.
     */
    public void searchWithKeyword(String keyword) {
        if("".equals(keyword)) {
            listView.setAdapter(new ProjectListAdapter(projectData, getContext()));
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        } else if(keyword != null) {
            try {
                JSONArray resultArr = new JSONArray();
                for(int i=0; i<projectData.length(); i++) {
                    JSONObject obj = projectData.getJSONObject(i);
                    if(obj.getString("mc").contains(keyword)) {
                        resultArr.put(obj);
                    }
                }

                if(resultArr.length() == 0) {
                    listView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setTips("无匹配的搜索结果...");

                } else {
                    listView.setAdapter(new ProjectListAdapter(resultArr, getContext()));
                    errorView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
