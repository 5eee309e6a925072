/*
 * Retrofit declaration of a GET to GetQuestions-vi.php that returns a WebAPIResponse wrapping a
 * Question list.
 */
package com.valbetec.wechat.WebAPI;

import com.valbetec.wechat.objects.Question;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LaBrideAPI {

    @GET("GetQuestions-vi.php")
    Call<WebAPIResponse<ArrayList<Question>>> getQuestions();


}
