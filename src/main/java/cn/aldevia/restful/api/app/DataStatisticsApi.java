/*
 * Retrofit call for a device's data-point statistics. Product and device ids fill the path, the
 * user id goes as a query parameter, and the statistic settings form the JSON body.
 */
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 设备数据统计: one data point of a device reduced (max, min, avg or sum) over time slots.
 */
public interface DataStatisticsApi {

    @POST("/v2/product/{product_id}/device/{device_id}/snapshot_statistic")
    @Headers({"Content-Type: application/json"})
    Call<SnapshotStatisticResponse> postSnapshotStatistic(@Path("product_id") String productId, @Path("device_id") String deviceId,
                                                          @Query("user_id") int userId, @Body SnapshotStatisticRequest request);

    /**
     * index picks the data point. mode and fineness are XLinkRestfulEnum constants, so their JSON
     * form depends on how Gson is set up for those enums.
     */
    class SnapshotStatisticRequest {
        public int index;
        public XLinkRestfulEnum.StatisticMode mode;
        public XLinkRestfulEnum.StatisticFineness fineness;
        @SerializedName("begin_time")
        public String beginTime;
        @SerializedName("end_time")
        public String endTime;
    }

    class SnapshotStatisticResponse {
        public List<Statistic> list;

        /**
         * One time slot: time is the slot's label as text, and value is the reduced number, a
         * double so averages keep their fractions.
         */
        public static class Statistic {
            public String time;
            public double value;
        }
    }
}
