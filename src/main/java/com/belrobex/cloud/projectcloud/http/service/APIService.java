/*
 * Declares the Retrofit endpoints of the main business API. Every route is built from PREFIX,
 * which is 'api/v' plus API_VERSION_CODE plus '/'. With code 2 each path starts 'api/v2/', and
 * changing the code moves all routes at once. Being relative, these paths resolve under whatever
 * path the base URL carries. Most methods return Call<ResponseBody> for callers to parse.
 * getAlarms and getExpertService declare typed results, which Retrofit can only produce with a
 * converter factory registered on the instance that creates the proxy. A placeholder in braces is
 * filled by the @Path argument with the same name. GET_PROJECT_REPORT and POST_PROJECT_REPORT
 * share one path and differ only by HTTP method.
 */
package com.belrobex.cloud.projectcloud.http.service;

import com.belrobex.cloud.projectcloud.entity.Alarm;
import com.belrobex.cloud.projectcloud.entity.ExpertService;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * <p>主要的API请求动作定义，包含根据API version对应的路由前缀</p>
 */
public interface APIService {

    /**
     * api 版本
     */
    int API_VERSION_CODE = 2;
    /**
     * 业务api前缀
     */
    String PREFIX = "api/v" + API_VERSION_CODE + "/";
    /**
     * 获取项目报表api
     */
    String GET_PROJECT_REPORT = PREFIX + "project/{projectId}/report";

    /**
     * 创建项目报表api
     */
    String POST_PROJECT_REPORT = PREFIX + "project/{projectId}/report";

    /**
     * 获取项目摄像头api
     */
    String GET_PROJECT_CAMERA = PREFIX + "project/{projectId}/camera";

    /**
     * 获取摄像头控制 api
     */
    String POST_PROJECT_CAMERA_ACTION = PREFIX + "project/{projectId}/camera/{cameraId}/handle";

    /**
     * 获取摄像头信息状态api
     */
    String GET_CAMERA_STATUS = PREFIX + "project/{projectId}/camera/{cameraId}/status";

    /**
     * 获取摄像头列表api
     */
    String GET_CAMERAS = PREFIX + "cameras";

    /**
     * 获取报表模板api
     */
    String GET_PROJECT_REPORT_TEMPLATE = PREFIX + "project/{projectId}/reportTemplate";

    String GET_PROJECT_PANORAMA_COUNT = PREFIX + "project/{projectId}/panorama/count";

    /**
     * 获取预警类型api
     */
    String GET_THRESHOLD_TYPE = PREFIX + "thresholdType";

    /**
     * 获取检查点类型
     */
    String GET_CHECKPOINT_TYPE = PREFIX + "checkpointType";
    /**
     * 获取项目基础信息
     */
    String GET_PROJECT_BASEDATA = PREFIX + "project/{projectId}/baseData";
    /**
     * 获取项目检查点信息
     */
    String GET_PROJECT_CHECKPOINT = PREFIX + "project/{projectId}/checkpoint";
    /**
     * 获取历史预警信息
     */
    String GET_ALARM_MSG = PREFIX + "alarmMsg";
    /**
     * 修改预警信息状态
     */
    String PUT_ALARM_MSG = PREFIX + "alarmMsg/{alarmMsgId}/handled";
    /**
     * 发送聊天消息api
     */
    String SEND_CHAT_MSG = PREFIX + "chat/{id}/msg";
    /**
     * 发送聊天图片api
     */
    String SEND_CHAT_IMG = PREFIX + "chat/{id}/image";

    /**
     * 获取最新一页的聊天记录
     */
    String GET_LATEST_CHAT_RECORD = PREFIX + "chat/{id}/msg/latest";
    /**
     * 结束会话
     */
    String CANCEL_CHAT_QUESTION = PREFIX + "chat/{id}/shut";
    /**
     * 获取指定范围的聊天记录
     */
    String GET_CHAT_RECORD = PREFIX + "chat/{id}/msg";
    /**
     * 获取历史聊天记录
     */
    String GET_HISTORY_CHAT_RECORD = PREFIX + "chat/{id}/historyMsg";
    /**
     * 获取专家
     */
    String GET_EXPERT_SERVICE_INFO = PREFIX + "expert";
    /**
     * 获取项目列表
     */
    String GET_PROJECT = PREFIX + "project";

    /**
     * 获取标签
     */
    String TAGS = PREFIX + "push-admin/tags";
    /**
     * 获取项目路段信息
     */
    String GET_PROJECT_SECTION = PREFIX + "project/{projectId}/section";
    /**
     * 获取项目状态信息
     */
    String GET_PROJECT_STATUS_OVERVIEW = PREFIX + "engineering-project/status-overview";
    /**
     * 获取项目评级信息
     */
    String GET_PROJECT_RATTING = PREFIX + "project/{projectId}/ratting";
    /**
     * 获取路段信息
     */
    String GET_ROAD = PREFIX + "road";
    /**
     * 获取应用配置信息
     */
    String GET_ENV = PREFIX + "common/env";

    /**
     * 创建项目报表api
     */
    @FormUrlEncoded
    @POST(POST_PROJECT_REPORT)
    Call<ResponseBody> createReport(@Path("projectId") String projectId,
                                    @Field("bgmc") String bgmc,
                                    @Field("mbbh") String mbbh,
                                    @Field("kssj") String kssj,
                                    @Field("jssj") String jssj,
                                    @Field("bz") String bz);

    /**
     * 获取项目报表api
     */
    @GET(GET_PROJECT_REPORT)
    Call<ResponseBody> getProjectReports(@Path("projectId") String projectId);

    /**
     * 获取项目摄像头api
     */
    @GET(GET_PROJECT_CAMERA)
    Call<ResponseBody> getProjectCamera(@Path("projectId") String projectId);

    /**
     * 摄像头控制
     */
    @FormUrlEncoded
    @POST(POST_PROJECT_CAMERA_ACTION)
    Call<ResponseBody> cameraControl(@Path("projectId") String projectId,
                                     @Path("cameraId") String cameraId,
                                     @Field("action") String action,
                                     @Field("speed") String speed);

    /**
     * 获取摄像头列表api
     */
    @GET(GET_CAMERAS)
    Call<ResponseBody> getCameras();

    /**
     * 获取摄像头信息状态api
     *
     * @param forceUpdate 是否更新摄像头状态
     */
    @GET(GET_CAMERA_STATUS)
    Call<ResponseBody> getCameraStatus(@Path("projectId") String projectId, @Path("cameraId") String cameraId, @Query("forceUpdate") String forceUpdate);

    /**
     * 获取报表模板api
     */
    @GET(GET_PROJECT_REPORT_TEMPLATE)
    Call<ResponseBody> getProjectReportTemplate(@Path("projectId") String projectId);

    @GET(GET_PROJECT_BASEDATA)
    Call<ResponseBody> getProjectBasedata(@Path("projectId") String projectId);

    /**
     * 获取项目检查点信息api
     */
    @GET(GET_PROJECT_CHECKPOINT)
    Call<ResponseBody> getProjectCheckpoint(@Path("projectId") String projectId);

    /**
     * 获取历史预警信息api
     */
    @GET(GET_ALARM_MSG)
    Call<List<Alarm>> getAlarms(@Query("startId") String startId, @Query("projectId") String projectId);

    /**
     * 标记预警信息已处理
     */
    @PUT(PUT_ALARM_MSG)
    Call<ResponseBody> setAlarmHandled(@Path("alarmMsgId") String alarmMsgId);

    /**
     * 发送聊天消息
     */
    @FormUrlEncoded
    @POST(SEND_CHAT_MSG)
    Call<ResponseBody> sendChatMsg(@Path("id") String id, @Field("msg") String msg);

    /**
     * 发送聊天图片
     */
    @Multipart
    @POST(SEND_CHAT_IMG)
    Call<ResponseBody> sendChatImg(@Path("id") String id, @Part MultipartBody.Part img);

    /**
     * 获取命名空间下最新的一页的聊天记录
     */
    @GET(GET_LATEST_CHAT_RECORD)
    Call<ResponseBody> getLatestChatRecord(@Path("id") String id, @Query("startId") String startId, @Query("limit") int limit);

    /**
     * 结束问题
     */
    @PUT(CANCEL_CHAT_QUESTION)
    Call<ResponseBody> cancelChatQuestion(@Path("id") String id);

    /**
     * 查询命名空间下的指定id范围的历史聊天记录
     */
    @GET(GET_HISTORY_CHAT_RECORD)
    Call<ResponseBody> getHistoryChatRecord(@Path("id") String id,
                                            @Query("startId") String startId,
                                            @Query("endId") String endId,
                                            @Query("sort") String sort);

    /**
     * 获取专家服务信息
     */
    @GET(GET_EXPERT_SERVICE_INFO)
    Call<ExpertService> getExpertService();

    /**
     * 获取项目列表
     */
    @GET(GET_PROJECT)
    Call<ResponseBody> getProjects();

    /**
     * 查询推送的标签
     */
    @GET(TAGS)
    Call<ResponseBody> getTags();

    /**
     * 获取状态概览
     */
    @GET(GET_PROJECT_STATUS_OVERVIEW)
    Call<ResponseBody> getProjectStatusOverview(@Query("page") int page, @Query("per-page") int perPage);

    /**
     * Fetches the project's rating data as a raw body from the GET_PROJECT_RATTING route, with
     * projectId substituted for {projectId}.
     */
    @GET(GET_PROJECT_RATTING)
    Call<ResponseBody> getProjectRatting(@Path("projectId") String projectId);

    /**
     * Reads application configuration from 'api/v2/common/env'. UpdateService.versionInfo reads
     * the same resource under v1, through an absolute path.
     */
    @GET(GET_ENV)
    Call<ResponseBody> getEnv();
}
