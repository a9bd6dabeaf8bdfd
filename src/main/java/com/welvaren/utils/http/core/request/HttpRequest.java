/*
 * Describes one request through a Builder. Defaults are GET, no redirects and common params on.
 * build merges the common params and headers from AppInfo into the builder's maps and then
 * constructs the request. The request keeps references to those same maps, so it is only as fixed
 * as the builder left it.
 */
package com.welvaren.utils.http.core.request;

import com.welvaren.base.plugin.base.init.data.AppInfo;
import com.welvaren.utils.common.request.CommonParams;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public enum Method {
        GET, POST
    }

    /**
     * The fields are final, but headers and params are the builder's own HashMaps, so builder
     * calls made after build still change this request's maps.
     */
    public final String url;
    public final Method method;
    public final Map<String, String> headers;
    public final Map<String, String> params;
    public final boolean followRedirects;

    private HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        params = builder.params;
        followRedirects = builder.followRedirects;
    }

    public static class Builder {
        private String url;
        /**
         * Defaults to GET. RequestHelper always sets POST.
         */
        private Method method = Method.GET;
        private final Map<String, String> headers = new HashMap<>();
        private final Map<String, String> params = new HashMap<>();
        /**
         * On by default, so every build merges the common params unless turned off.
         */
        private boolean useCommonParams = true;
        private boolean followRedirects = false;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        /**
         * Same-named headers replace earlier ones. The common headers merged in build never
         * replace them.
         */
        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * A null map is ignored. Entries are added on top of existing ones rather than replacing
         * the map.
         */
        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        /**
         * A null map is ignored, and later values for a key win.
         */
        public Builder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public Builder useCommonParams(boolean useCommonParams) {
            this.useCommonParams = useCommonParams;
            return this;
        }

        public Builder followRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        /**
         * 公共参数和请求头先放入，调用方给的同名值优先
         */
        public HttpRequest build() {
            // Snapshot the caller's values, add the common ones, then put the snapshot back so the
            // caller wins on clashes. For example, own {uid:7} and common {uid:0, ver:1} give
            // {uid:7, ver:1}.
            if (useCommonParams) {
                // Fetched on every build, so each request uses the current common values.
                CommonParams common = AppInfo.getInstance().getCommonHttpRequestInfo("");
                Map<String, String> own = new HashMap<>(params);
                params.putAll(common.getParams());
                params.putAll(own);
                own = new HashMap<>(headers);
                headers.putAll(common.getHeaders());
                headers.putAll(own);
            }
            return new HttpRequest(this);
        }
    }
}
