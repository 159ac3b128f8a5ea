/*
 * Endpoints of the feedback plugin: feedback items with labels and a processing status, the label
 * list, and reply records under each feedback. Creating returns only the new id, updates and
 * deletes return raw reply text, and lists take a CommonQuery.Request and return a
 * CommonQuery.Response of their item type. Every path starts with the plugin's unencoded prefix.
 * ProcessedStatus and IdentitySource travel as their integer codes.
 */
package cn.aldevia.restful.api.plugin;

import cn.aldevia.restful.XLinkRestfulPluginEnum;
import cn.aldevia.restful.api.CommonQuery;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * 用户反馈插件接口. pluginPath is the plugin's own path prefix and goes into the path unencoded.
 */
public interface FeedbackApi {

    /**
     * Takes the same query body as the list call but answers with counts per status instead of
     * items.
     */
    @POST("{plugin_path}/feedback/group")
    @Headers({"Content-Type: application/json"})
    Call<GroupResponse> postFeedbackGroup(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body CommonQuery.Request request);

    @POST("{plugin_path}/feedback/list")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<ListItem>> postFeedbackList(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body CommonQuery.Request request);

    @POST("{plugin_path}/feedback/save")
    @Headers({"Content-Type: application/json"})
    Call<SaveResponse> postFeedbackSave(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body SaveRequest request);

    /**
     * Unlike the prefix, the id goes through normal path encoding; the body carries the new title,
     * content, labels and status.
     */
    @PUT("{plugin_path}/feedback/update/{id}")
    @Headers({"Content-Type: application/json"})
    Call<String> putFeedbackUpdate(@Path(value = "plugin_path", encoded = true) String pluginPath, @Path("id") String id, @Body UpdateRequest request);

    @DELETE("{plugin_path}/feedback/delete/{id}")
    Call<String> deleteFeedbackDelete(@Path(value = "plugin_path", encoded = true) String pluginPath, @Path("id") String id);

    /**
     * A POST with no body; the labels come back in one list without paging.
     */
    @POST("{plugin_path}/feedback/label/list")
    Call<LabelListResponse> postFeedbackLabelList(@Path(value = "plugin_path", encoded = true) String pluginPath);

    @POST("{plugin_path}/feedback/label/save")
    Call<String> postFeedbackLabelSave(@Path(value = "plugin_path", encoded = true) String pluginPath);

    /**
     * Records of all feedback share this list; to get one feedback's thread, put an Equal on
     * feedback_id in the query.
     */
    @POST("{plugin_path}/feedback/record/list")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<RecordListItem>> postFeedbackRecordList(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body CommonQuery.Request request);

    @POST("{plugin_path}/feedback/record/save")
    @Headers({"Content-Type: application/json"})
    Call<RecordSaveResponse> postFeedbackRecordSave(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body RecordSaveRequest request);

    @DELETE("{plugin_path}/feedback/record/delete/{id}")
    Call<String> deleteFeedbackRecordDelete(@Path(value = "plugin_path", encoded = true) String pluginPath, @Path("id") String id);

    /**
     * Feedback counts per processing status.
     */
    class GroupResponse {
        public List<Group> list;

        /**
         * count is an int, so a missing count reads as 0.
         */
        public static class Group {
            public XLinkRestfulPluginEnum.ProcessedStatus status;
            public int count;
        }
    }

    class ListItem {
        public String id;
        public String title;
        public String content;
        public List<String> labels;
        /**
         * With ProcessedStatusAdapter registered, a code that matches no constant reads as null,
         * so check for null before switching on status.
         */
        public XLinkRestfulPluginEnum.ProcessedStatus status;
        @SerializedName("create_time")
        public String createTime;
    }

    class SaveRequest {
        public String title;
        public String content;
        public List<String> labels;
    }

    class SaveResponse {
        public String id;
    }

    /**
     * Differs from SaveRequest only by status, which is how a feedback moves between UNTREATED,
     * PROCESSING and PROCESSED.
     */
    class UpdateRequest {
        public String title;
        public String content;
        public List<String> labels;
        public XLinkRestfulPluginEnum.ProcessedStatus status;
    }

    class LabelListResponse {
        public List<Label> list;

        public static class Label {
            public String id;
            public String name;
        }
    }

    /**
     * source says who wrote the record: code 1 is USER and code 2 is MEMBER.
     */
    class RecordListItem {
        public String id;
        @SerializedName("feedback_id")
        public String feedbackId;
        public String content;
        public XLinkRestfulPluginEnum.IdentitySource source;
        @SerializedName("create_time")
        public String createTime;
    }

    /**
     * feedbackId takes the id a SaveResponse returned for the feedback being answered.
     */
    class RecordSaveRequest {
        @SerializedName("feedback_id")
        public String feedbackId;
        public String content;
        public XLinkRestfulPluginEnum.IdentitySource source;
    }

    class RecordSaveResponse {
        public String id;
    }
}
