// Stand-in for the outside tormeria framework library: only the members this program calls.
package com.tormeria.framework.utils;

import cn.hutool.http.HttpRequest;

/** HTTP helper, handed on to hutool. */
public final class HttpKit {

    private HttpKit() {
    }

    /** POST a JSON body and return the response body. */
    public static String jsonPost(String url, String json) {
        return HttpRequest.post(url).body(json, "application/json;charset=UTF-8").execute().body();
    }
}
