package com.tencent.share_icreate.highlight

// 用于标记当前的请求类型
enum class CreationRequest(val value: Int) {
    /**
     * Keep UNKNOWN first and the others in this order: toCreationRequest looks entries up by
     * position, not by value.
     */
    UNKNOWN(-999), // 如果没设置
    SINGLE_VIDEO(1), // 单视频制作
    MULTI_VIDEO(2), // 合辑制作
    MULTI_IMAGES(3); // 相册制作
}
