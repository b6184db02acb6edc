/*
 * Volley string request that always POSTs, sending the map given at construction as form fields.
 * It decodes the response body as UTF-8 whatever charset the response headers name.
 */
package com.beltarex.tusheng.ui;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单方式POST参数的请求，返回内容按UTF-8解码
 */
public class MyStringRequest extends StringRequest {

    /**
     * Handed to Volley unchanged as the form body. A null or empty map sends no body.
     */
    private Map<String, String> params;

    public MyStringRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset. UTF-8 is a charset every Java platform
            // must support, so this branch is not expected to run.
            parsed = new String(response.data);
        }
        // The response's cache headers still control how Volley caches the result.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
