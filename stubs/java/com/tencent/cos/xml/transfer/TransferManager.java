package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;

/** Stand-in (COS SDK): starts uploads of local files. */
public class TransferManager {
    private final CosXmlSimpleService service;

    /**
     * The config is ignored here, while the COS SDK uses it to split large uploads.
     */
    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String key, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, key, srcPath);
        task.start();
        return task;
    }
}
