/*
 * Wraps a list of VideoInfo entries in a single immutable data object.
 */
package com.tencent.share_icreate.highlight

data class MomentsVideos(val momentsVideos: List<VideoInfo>)
