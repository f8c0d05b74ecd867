package com.tencent.grobot.sdkfix.impl;

import com.tencent.grobot.api.common.ApiLog;

/**
 * Log of the hot-fix part; the same log as the api package's, through the delegator that FFI sets.
 */
public class PatchLog extends ApiLog {
}
