/*
 * Ordered name/value pairs of a request: URL query, form body or request headers.
 */
package com.unicom.xiaowo.inner.tools.request;

import java.util.LinkedHashMap;

public class RequestParams extends LinkedHashMap<String, String> {
}
