/*
 * Declares one Retrofit endpoint that posts a multipart form to services/home/saveVideo, with
 * three text parts and one file part, and returns the reply as a Gson JsonObject.
 */
package pk.brarira.apicall;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface RetroApiInterface {

    @Multipart
    @POST("services/home/saveVideo")
    Call<JsonObject> uploadVideo(@Part("video-filename") RequestBody videoFilename,
                                 @Part("userId") RequestBody userId,
                                 @Part("cnic") RequestBody cnic,
                                 @Part MultipartBody.Part file);
}
