package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Stand-in (COS SDK): one file upload on its own thread. A result that comes before its listener is kept and
 * given to the listener when set.
 */
public class COSXMLUploadTask {
    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final String srcPath;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private boolean done;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String key, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, key) {
        };
        this.srcPath = srcPath;
    }

    void start() {
        new Thread(() -> {
            File file = new File(srcPath);
            try (InputStream in = new FileInputStream(file)) {
                CosXmlResult r = service.putObject(request.bucket, request.key, in, file.length(), (c, t) -> {
                    CosXmlProgressListener p;
                    synchronized (this) {
                        p = progressListener;
                    }
                    if (p != null) {
                        p.onProgress(c, t);
                    }
                });
                finish(r, null, null);
            } catch (CosXmlServiceException e) {
                finish(null, null, e);
            } catch (CosXmlClientException e) {
                finish(null, e, null);
            } catch (Exception e) {
                finish(null, new CosXmlClientException(-1, e.toString()), null);
            }
        }, "cos-upload").start();
    }

    public synchronized void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            resultListener = listener;
            if (!done) {
                return;
            }
        }
        tell(listener);
    }

    private void finish(CosXmlResult r, CosXmlClientException client, CosXmlServiceException service) {
        CosXmlResultListener listener;
        synchronized (this) {
            done = true;
            result = r;
            clientException = client;
            serviceException = service;
            listener = resultListener;
        }
        if (listener != null) {
            tell(listener);
        }
    }

    private void tell(CosXmlResultListener listener) {
        if (result != null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, clientException, serviceException);
        }
    }
}
