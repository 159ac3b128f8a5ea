/*
 * Paged lists of air-quality and weather readings from the environmental plugin. Each takes a
 * CommonQuery.Request body and returns a CommonQuery.Response of its own item type.
 */
package cn.aldevia.restful.api.plugin;

import cn.aldevia.restful.api.CommonQuery;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 环境插件接口. pluginPath is the plugin's own path prefix and goes into the path unencoded.
 */
public interface EnvironmentalApi {

    /**
     * With encoded = true, Retrofit inserts pluginPath without percent-encoding, so a prefix such
     * as /plugin/env keeps its slashes; the value must already be a valid path.
     */
    @POST("{plugin_path}/air_quality/list")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<AirQuality>> postAirQualityList(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body CommonQuery.Request request);

    @POST("{plugin_path}/weather_quality/list")
    @Headers({"Content-Type: application/json"})
    Call<CommonQuery.Response<WeatherQuality>> postWeatherQualityList(@Path(value = "plugin_path", encoded = true) String pluginPath, @Body CommonQuery.Request request);

    class AirQuality {
        public String id;
        public String city;
        public int aqi;
        /**
         * The names equal the field names, so they change nothing in the JSON but keep the key
         * fixed if a field is renamed.
         */
        @SerializedName("pm25")
        public int pm25;
        @SerializedName("pm10")
        public int pm10;
        public String quality;
        @SerializedName("create_time")
        public String createTime;
    }

    class WeatherQuality {
        public String id;
        public String city;
        public String weather;
        /**
         * temperature and humidity are floats, while aqi, pm25 and pm10 are ints, so Gson rejects
         * a fractional value for the latter three.
         */
        public float temperature;
        public float humidity;
        @SerializedName("create_time")
        public String createTime;
    }
}
