/*
 * Immutable record of one video: its title, its file and cover paths, and the identifier, title,
 * description and share-info text used when sharing it.
 */
package com.tencent.share_icreate.highlight

data class VideoInfo(
    /** 主标题 */
    val title: String,
    /** 视频路径 */
    val videoPath: String,
    /** 封面路径 */
    val coverPath: String,
    /** 业务侧对视频的标识（也可能是在中台的标识id） */
    val shareContentId: String,
    /** 分享标题 */
    val shareTitle: String,
    /** 分享描述 */
    val shareDesc: String,
    /** 从中台拉取所有的分享信息*/
    val shareInfos: String
)
