package cn.aldevia.sdk.common.http.def;

import cn.aldevia.sdk.common.http.HttpConvertable;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;

/**
 * Keeps the body text as the result.
 */
public class StringConverter implements HttpConvertable<String> {

    @Override
    public String onResponseConvert(HttpRunnable<String> httpRunnable, HttpResponse<String> response, String body) {
        return body;
    }
}
