/*
 * Declares a Retrofit interface for uploading a file, resolving a download link from a sign value,
 * and listing stored files, with the JSON models for each. The upload sends a caller-built okhttp
 * RequestBody as is, so its bytes and media type are whatever that body holds, while the list call
 * posts a CommonQuery.Request and receives a CommonQuery.Response of XFile.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.restful.api.CommonQuery;

import com.google.gson.annotations.SerializedName;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * XFileApi
 */
public interface XFileApi {

    // 上传文件
    @POST("/v2/xfile/upload")
    Call<XFileUploadResponse> postXFileUpload(@Query("content") String  result, @Body RequestBody requestBody);

    class XFileUploadRequest {

        public String type;
        @SerializedName("public_read")
        public boolean publicRead;
        @SerializedName("file_name")
        public String fileName;

    }

    /**
     * Upload result: the stored file's id and the download_url it can be fetched from.
     */
    class XFileUploadResponse {

        @SerializedName("download_url")
        public String downloadUrl;

        public String id;
    }

    // getXFileDownload
    @GET("/v2/xfile/download")
    Call<XFileDownloadResponse> getXFileDownload(@Query("sign") String sign);

    /**
     * Download result holds only the url that the sign query resolved to.
     */
    class XFileDownloadResponse {

        public String url;
    }

    // postXFileList
    @POST("/v2/xfile_list")
    Call<CommonQuery.Response<XFile>> postXFileList(@Body CommonQuery.Request request);

    class XFile {

        public String id;
        public String name;
        public int size;
        public String md5;
        @SerializedName("real_url")
        public String realUrl;
        @SerializedName("xlink_url")
        public String xlinkUrl;
        @SerializedName("create_time")
        public String createTime;
        /**
         * ower holds the OwnerType enum under the JSON key ower, while owerType keeps the
         * ower_type key as a raw String.
         */
        public XLinkRestfulEnum.OwnerType ower;
        @SerializedName("ower_type")
        public String owerType;
        @SerializedName("public_read")
        public boolean publicRead;
    }

}
