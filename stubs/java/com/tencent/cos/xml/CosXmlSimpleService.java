package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.auth.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Stand-in (COS SDK): an object store client over HTTP. Requests go to endpoint/bucket/key, signed with the
 * provider's keys: Authorization "q-ak=id&amp;q-key-time=window&amp;q-signature=hex(hmacSha1(method\npath\nwindow,
 * signKey))", plus x-cos-security-token for session keys.
 */
public class CosXmlSimpleService {
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider provider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider provider) {
        this.config = config;
        this.provider = provider;
    }

    public void headObjectAsync(HeadObjectRequest request, CosXmlResultListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = open("HEAD", request.bucket, request.key);
                int code = conn.getResponseCode();
                if (code != 200) {
                    listener.onFail(request, null, new CosXmlServiceException(code, conn.getResponseMessage()));
                    return;
                }
                HeadObjectResult result = new HeadObjectResult();
                result.httpCode = code;
                result.contentLength = conn.getContentLengthLong();
                result.accessUrl = url(request.bucket, request.key);
                listener.onSuccess(request, result);
            } catch (Exception e) {
                listener.onFail(request, new CosXmlClientException(-1, e.toString()), null);
            }
        }, "cos-head").start();
    }

    /** Puts the bytes of in under bucket/key; answers the object's URL. */
    public CosXmlResult putObject(String bucket, String key, InputStream in, long length, CosXmlProgressListener progress)
            throws CosXmlClientException, CosXmlServiceException {
        try {
            HttpURLConnection conn = open("PUT", bucket, key);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            long written = 0;
            byte[] buffer = new byte[64 * 1024];
            try (OutputStream out = conn.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (progress != null) {
                        progress.onProgress(written, length);
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new CosXmlServiceException(code, conn.getResponseMessage());
            }
            CosXmlResult result = new CosXmlResult();
            result.httpCode = code;
            result.accessUrl = url(bucket, key);
            return result;
        } catch (CosXmlServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new CosXmlClientException(-1, e.toString());
        }
    }

    private String url(String bucket, String key) throws java.net.URISyntaxException {
        URI endpoint = URI.create(config.getEndpoint());
        // The bucket goes into the path here, while the COS SDK by default puts the bucket into
        // the host name.
        return new URI(endpoint.getScheme(), endpoint.getHost(), "/" + bucket + "/" + key, null).toASCIIString();
    }

    private HttpURLConnection open(String method, String bucket, String key) throws Exception {
        URL url = new URL(url(bucket, key));
        QCloudCredentials credentials = provider.getCredentials();
        QCloudLifecycleCredentials keys = (QCloudLifecycleCredentials) credentials;
        // Only the method, path and window are signed here, with signKey. The COS SDK instead
        // signs a SHA-1 digest of the method, path, query parameters and headers, and also sends
        // q-sign-algorithm, q-sign-time, q-header-list and q-url-param-list.
        String toSign = method.toLowerCase() + "\n" + url.getPath() + "\n" + keys.getKeyTime();
        String signature = new String(Utils.encodeHex(Utils.hmacSha1(toSign, keys.getSignKey())));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestProperty("Authorization",
                "q-ak=" + keys.getSecretId() + "&q-key-time=" + keys.getKeyTime() + "&q-signature=" + signature);
        if (credentials instanceof SessionQCloudCredentials) {
            conn.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
        }
        return conn;
    }
}
