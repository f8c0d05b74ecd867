package com.tencent.share_icreate
