/*
 * Shared status codes and one key name: 200 marks success, and the negative values name kinds of
 * error.
 */
package com.tencent.share_icreate.unity

const val UNITY_KEY_TYPE = "type"
const val SUCCESS = 200
const val ERROR_TEMPLATE = -103
const val ERROR_NOT_FOUND = -104
const val ERROR_EXPORT = -105
const val ERROR_INIT = -106
const val ERROR_ANALYSE = -107
const val ERROR_PARAMS = -108

const val ERROR = -404


const val ERROR_SDK_DISABLE = -409
