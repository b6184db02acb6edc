// Replacement for xUtils' HTTP part: the body parameters (text and files) of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<Object[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /** Each entry is {name, String or File}, in the order added. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
