package com.fenretix.volley.oio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * A multipart/form-data request: each map entry is one part, a File or byte[] value a file part,
 * anything else a text part.
 *
 * @param <R> 响应参数类型
 */
public class MultipartRequest<R> extends GsonRequest<R, Map<String, Object>> {
    private final String mBoundary = "apiclient-" + System.currentTimeMillis();

    public MultipartRequest(Class<? extends Annotation> paramAnno, int method, String url, Map<String, Object> body,
                            Type entityType, ResponseBodyChecker checker, RewriteRequestBody reqRewriter,
                            RewriteResponseBody respRewriter, RewriteHeader headerRewriter) {
        super(paramAnno, method, url, body, entityType, checker, reqRewriter, respRewriter, headerRewriter);
    }

    public String getBoundary() {
        return mBoundary;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + getBoundary();
    }

    @Override
    public byte[] getByteByMultipart() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, Object> body = getRequestBody();
        if (body != null) {
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                StringBuilder head = new StringBuilder(TWO_HYPHENS).append(getBoundary()).append(LINE_END)
                        .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
                byte[] data;
                if (value instanceof File) {
                    head.append("; filename=\"").append(((File) value).getName()).append('"').append(LINE_END)
                            .append("Content-Type: application/octet-stream").append(LINE_END);
                    data = Files.readAllBytes(((File) value).toPath());
                } else if (value instanceof byte[]) {
                    head.append("; filename=\"").append(entry.getKey()).append('"').append(LINE_END)
                            .append("Content-Type: application/octet-stream").append(LINE_END);
                    data = (byte[]) value;
                } else {
                    head.append(LINE_END);
                    data = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
                }
                head.append(LINE_END);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(data);
                out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write((TWO_HYPHENS + getBoundary() + TWO_HYPHENS + LINE_END).getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
