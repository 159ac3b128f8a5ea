/*
 * Endpoints of the operating-management plugin. Positions are named slots with a description, and
 * contents are placed in them; each content has a position id, title, image, link and enable flag.
 * Lists take a CommonQuery.Request and return a paged CommonQuery.Response, saves return the new
 * id, and updates and deletes return reply text. Navigation returns the enabled contents grouped
 * by position. Every path starts with the plugin's prefix, inserted without encoding.
 */
package cn.aldevia.restful.api.plugin;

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
 * 运营管理插件接口: operating positions (e.g. a banner slot) and the contents shown in them.
 * pluginPath is the plugin's own path prefix and goes into the path unencoded.
 */
public interface OperateManagerApi {

    @POST("{plugin_path}/operate/position/list")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<ListItem>> postOperatePositionList(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body CommonQuery.Request request);

    @POST("{plugin_path}/operate/position/save")
    @Headers({"Content-Type: application/json"})
    Call<SaveResponse> postOperatePositionSave(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body SaveRequest request);

    @PUT("{plugin_path}/operate/position/update/{id}")
    @Headers({"Content-Type: application/json"})
    Call<String> putOperatePositionUpdate(@Path(value = "plugin_path", encoded = true) String pluginPath, @Path("id") String id, @Body UpdateRequest request);

    @DELETE("{plugin_path}/operate/position/delete/{id}")
    Call<String> deleteOperatePositionDelete(@Path(value = "plugin_path", encoded = true) String pluginPath, @Path("id") String id);

    /**
     * Contents of every position come through this one list; narrow it to one position with an
     * Equal on position_id in the query.
     */
    @POST("{plugin_path}/operate/position/content/list")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<ContentListItem>> postOperatePositionContentList(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body CommonQuery.Request request);

    /**
     * positionId takes the id of an existing position, as postOperatePositionSave returns it.
     */
    @POST("{plugin_path}/operate/position/content/save")
    @Headers({"Content-Type: application/json"})
    Call<ContentSaveResponse> postOperatePositionContentSave(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body ContentSaveRequest request);

    /**
     * ContentUpdateRequest has no position field, so an update cannot move a content to another
     * position.
     */
    @PUT("{plugin_path}/operate/position/content/update/{id}")
    @Headers({"Content-Type: application/json"})
    Call<String> putOperatePositionContentUpdate(@Path(value = "plugin_path", encoded = true) String pluginPath, @Path("id") String id, @Body ContentUpdateRequest request);

    @DELETE("{plugin_path}/operate/position/content/delete/{id}")
    Call<String> deleteOperatePositionContentDelete(@Path(value = "plugin_path", encoded = true) String pluginPath, @Path("id") String id);

    /**
     * Takes no body and no query, so the navigation cannot be paged or filtered from here.
     */
    @POST("{plugin_path}/operate/position/content/navigation")
    Call<ContentNavigationResponse> postOperatePositionContentNavigation(@Path(value = "plugin_path", encoded = true) String pluginPath);

    class ListItem {
        public String id;
        public String name;
        public String description;
        @SerializedName("create_time")
        public String createTime;
    }

    class SaveRequest {
        public String name;
        public String description;
    }

    class SaveResponse {
        public String id;
    }

    /**
     * Has the same fields as SaveRequest but is a separate type, so changing one body leaves the
     * other as it is.
     */
    class UpdateRequest {
        public String name;
        public String description;
    }

    class ContentListItem {
        public String id;
        @SerializedName("position_id")
        public String positionId;
        public String title;
        public String image;
        public String url;
        public boolean enable;
        @SerializedName("create_time")
        public String createTime;
    }

    /**
     * enable is a primitive here, so a new content left unset is always sent with enable false.
     */
    class ContentSaveRequest {
        @SerializedName("position_id")
        public String positionId;
        public String title;
        public String image;
        public String url;
        public boolean enable;
    }

    class ContentSaveResponse {
        public String id;
    }

    /**
     * enable is a boxed Boolean, unlike in ContentSaveRequest, so it can stay null to mean unset,
     * while false is a real value that is sent.
     */
    class ContentUpdateRequest {
        public String title;
        public String image;
        public String url;
        public Boolean enable;
    }

    /**
     * The enabled contents, grouped under their positions.
     */
    class ContentNavigationResponse {
        public List<Navigation> list;

        public static class Navigation {
            @SerializedName("position_id")
            public String positionId;
            /**
             * Reuses ContentListItem, so each entry parses the same keys as a content-list item.
             */
            public List<ContentListItem> contents;
        }
    }
}
