package com.tencent.gcloud.httpdns.base.report;

import java.util.Map;

/**
 * 默认的日志上报实现类
 */
final class DefaultReporter extends BaseReporter {
    /**
     * Plugin name returned by getName; fixed when the class loads.
     */
    private static final String name = "b";

    /**
     * report
     *
     * @param module    上报的模块
     * @param msg       具体的日志信息
     * @param params    上报的参数
     * @return          true 表示成功；否则为 false
     */
    @Override
    boolean report(int module, String msg,
                   Map<String, String> params) {
        //-- 上报
        return ReportUploader.upload(msg, true, 0L, -1L, params, true);
    }

    /**
     * getName
     *
     * @return  返回插件的名称
     */
    @Override
    public String getName() {
        return name;
    }
}
