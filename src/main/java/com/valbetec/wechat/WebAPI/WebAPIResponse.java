package com.valbetec.wechat.WebAPI;

/**
 * The questions server's reply: {"data": ...}, read by Gson.
 */
public class WebAPIResponse<T> {

    private T data;

    public T getData() {
        return data;
    }
}
