package com.dalvolin.common.intf;

import androidx.annotation.Nullable;

/**
 * Receives a product list request's error code and a nullable list.
 */
public interface ProductListCallback {
    /**
     * 获取到产品列表后，将回调该接口
     *
     * @param errCode     错误码
     * @param productList 当获取到产品列表时，该参数将被设置。
     *                    否则该参数为 null， 还需要检查 errCode 取得错误原因。
     */
    void onProductList(int errCode, @Nullable ProductList productList);
}
