/*
 * Remote configuration payload whose fields SetupSDK.parseConfig copies into GlobalConfig.
 */
package com.tencent.share_icreate.config

data class ConfigModel(
    val debugMode: Boolean = false,
    val enableSDK: Boolean = true,
    val modifyTime: String?,
    val onlyBaseTemplate: Boolean = false,
    val shareModule: ShareModule? = null
)
