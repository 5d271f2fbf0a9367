package com.obtatec.dataghost.sdk.callback;

/**
 * 发送前过滤已存在文件的结果回调
 */
public interface IAmiFilterListener {

    void onFilterSuccess();

    void onFilterFailed();
}
