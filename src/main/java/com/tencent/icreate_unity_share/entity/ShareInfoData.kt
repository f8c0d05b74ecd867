package com.tencent.icreate_unity_share.entity

/**
 * 分享信息对象
 *
 * @property title 分享标题
 * @property desc 分享内容
 * @property topics 话题列表
 * @property tags 标签列表
 * @property channel 频道服信息
 */
data class ShareInfoData(
    val channel: String?,
    val desc: String?,
    val tags: List<String>?,
    val title: String?,
    val topics: List<String>?
)
