/*
 * Two-way result callback: a bare success signal, or an error carrying a message string.
 */
package com.valbetec.wechat;

public interface OnNetworkListener {
    void onSuccess();

    void onError(String errorString);
}
