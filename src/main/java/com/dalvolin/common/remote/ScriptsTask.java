/*
 * Fetches scripts with a single GET over https and no retries. The query is built from the service
 * ids, the user id and config values. fromResponse turns the task's Response into a ScriptsResult
 * holding the unquoted ETag and the HTTP result. Either part may be null when the request failed
 * or no usable ETag came back.
 */
package com.dalvolin.common.remote;

import com.dalvolin.common.ObjectUtils;
import com.dalvolin.common.net.HttpClient;

/**
 * 从服务器上请求脚本。
 * 访问的 URL 为： /api/v2/{name}/scripts?serviceId={serviceId}&userId={userId}&dalvolinId={dalvolinId}&clientVersion={version}
 */
public class ScriptsTask extends ApiRequestTask {

    /**
     * Values for the serviceId and dalvolinId query parameters of the scripts request.
     */
    public static class ServiceIds {
        public final String serviceId;
        public final String dalvolinId;

        public ServiceIds(String serviceId, String dalvolinId) {
            this.serviceId = serviceId;
            this.dalvolinId = dalvolinId;
        }
    }

    /**
     * 保管 {@link ScriptsTask#parseEtag} 解析 Response 的结果的地方
     */
    public static class ScriptsResult {

        public final String etag;
        public final HttpClient.Result response;

        public ScriptsResult(String etag, HttpClient.Result response) {
            this.etag = etag;
            this.response = response;
        }
    }

    protected final ServiceIds ids;

    protected ScriptsTask(ServiceConfig config, Credentials credentials, ServiceIds ids) {
        // A GET with a null body, so sendRequest uses HttpClient.send and never writes a body.
        super(config, credentials, HttpClient.Method.GET, null);
        this.ids = ids;
    }

    @Override
    protected int maxRetries() {
        // Zero means requestWithRetry returns after the first attempt, even on failure or a 500.
        return 0;
    }

    @Override
    protected String scheme() {
        // Forces https whatever protocol the config endpoint carries; host and port still come
        // from the endpoint.
        return "https";
    }

    @Override
    protected String buildPath() {
        // GET /api/v2/{name}/scripts?serviceId={serviceId}&userId={userId}&dalvolinId={dalvolinId}&clientVersion={version}
        String serviceId = ObjectUtils.toUrlParam(ids.serviceId);
        String userId = ObjectUtils.toUrlParam(credentials.userId);
        String dalvolinId = ObjectUtils.toUrlParam(ids.dalvolinId);
        // clientVersion is taken from config.path, encoded like the other query values.
        String clientVersion = ObjectUtils.toUrlParam(config.path);
        // config.name goes into the path as given, without toUrlParam.
        return String.format("/api/v2/%s/scripts?serviceId=%s&userId=%s&dalvolinId=%s&clientVersion=%s",
                config.name, serviceId, userId, dalvolinId, clientVersion);
    }

    /**
     * 获取 ETag 的值
     * @param response 服务器响应
     * @return 去掉引号后的 ETag；没有连接、没有 ETag 或其长度不是 34 时为 null
     */
    private static String parseEtag(Response response) {
        if (response == null) {
            return null;
        }
        if (response.connection == null) {
            return null;
        }
        String value = response.connection.getHeaderField("ETag");
        // 34 is 32 characters plus the two quotes, and substring(1, 33) keeps the 32 inner
        // characters. Any other length, a weak W/ prefixed tag for example, yields null.
        if (value != null && value.length() == 34) {
            // Strip the surrounding '"' from the etag value.
            return value.substring(1, 33);
        }
        return null;
    }

    public static ScriptsResult fromResponse(Response response) {
        // Never returns null; a null response gives a ScriptsResult with both fields null.
        String etag = parseEtag(response);
        HttpClient.Result scriptsResp = (response == null ? null : response.result);
        return new ScriptsResult(etag, scriptsResp);
    }
}
