/*
 * WorkManager job that uploads a video immediately, using a path, a token and a cnic supplied as
 * input data. It sends them in one blocking Retrofit multipart call, and only a body whose "code"
 * is "11" counts as success, which posts a notification. Every failure path, including exceptions
 * thrown during the call, copies the three inputs into "Rozgarpreference".
 * PendingUploadVideoWorker later reads those keys to retry the upload. This makes this worker the
 * producer and that one the consumer of the shared preference state.
 */
package pk.brarira.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pk.brarira.R;
import pk.brarira.apicall.RetroApiInterface;
import pk.brarira.apicall.RetrofitManager;

import retrofit2.Call;
import retrofit2.Response;

import zc.ttl.smartcro.util.SharedPrefsHelper;

public class UploadVideoWorker extends Worker {
    Context context;
    public UploadVideoWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
    }


    @NonNull
    @Override
    public Result doWork() {
        // getString returns null for a missing key. new File(null) then throws a
        // NullPointerException before the try block, so all three inputs must be supplied when the
        // work is enqueued.
        String compressedPath=getInputData().getString("keyCompressedPath");
        String cnic=getInputData().getString("keyCNIC");
        String token=getInputData().getString("keyUserToken");
        Log.d("UploadVideoWorker", "called");
        Log.d("UploadVideoWorker", cnic);
        Log.d("UploadVideoWorker", compressedPath);
        // The file is only wrapped here; whether it exists is not checked until the request body
        // is written during execute().
        File videoFile = new File(compressedPath);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("video-blob", videoFile.getName(),
                RequestBody.create(MediaType.parse("*/*"), videoFile));
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), videoFile.getName());
        RequestBody userToken = RequestBody.create(MediaType.parse("text/plain"), token);
        RequestBody cnicBody = RequestBody.create(MediaType.parse("text/plain"), cnic);

        // A synchronous call on the worker thread, so doWork returns only after the server answers
        // or the call throws.
        Call<JsonObject> call = RetrofitManager.getInstance().create(RetroApiInterface.class)
                                                        .uploadVideo(requestBody, userToken, cnicBody, filePart);

        try {
            Response<JsonObject> response = call.execute();
            JsonObject jsonObject = response.body();
            System.out.println(jsonObject);
            if(response.isSuccessful()){

                if(response.body()!=null){
                    JsonObject root = response.body();

                    // The "code" value is read with getAsString, so a JSON number 11 and the
                    // string "11" both pass the equalsIgnoreCase check.
                    if(root.has("code") ){

                        String code = root.get("code").getAsString();
                        if(code.equalsIgnoreCase("11")) {
                            Log.d("UploadVideoWorker",code);
                            // The output entry keyCompressedPath holds the server code, not the
                            // video path.
                            Data outputData = new Data.Builder()
                                    .putString("keyCompressedPath", code)
                                    .build();


                                // Nothing was saved to preferences on this path, so there is
                                // nothing to clear.
                                displayNotification("Brarira", "Video Uploaded");

                            return Result.success(outputData);
                        }else{
                            // Each rejection branch saves the inputs so PendingUploadVideoWorker
                            // can resend the same file later.
                            SaveVideoDataToSP(context,compressedPath,token,cnic);

                            return Result.failure();

                        }



                    }else{
                        SaveVideoDataToSP(context,compressedPath,token,cnic);

                        return Result.failure();

                    }
                }else{
                    SaveVideoDataToSP(context,compressedPath,token,cnic);

                    return Result.failure();

                }
            }else{
                SaveVideoDataToSP(context,compressedPath,token,cnic);

                return Result.failure();

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Network errors and unreadable files also save the inputs before returning failure.
            SaveVideoDataToSP(context,compressedPath,token,cnic);
            return Result.failure();
        }


    }
    /**
     * Writes the keys that PendingUploadVideoWorker reads. apply() commits asynchronously, and
     * putString with a null value removes that key instead of storing it.
     */
    private void SaveVideoDataToSP(Context context, String compressedPath,String token,String cnic){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Rozgarpreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key_compressed_path", compressedPath);
        editor.putString("key_user_token", token);
        editor.putString("key_cnic", cnic);
        editor.apply();

    }
    /**
     * Deletes the same three keys through SharedPrefsHelper, one key at a time.
     */
    private void ClearPref(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Rozgarpreference", Context.MODE_PRIVATE);
        SharedPrefsHelper helper = new SharedPrefsHelper(sharedPreferences);
        helper.deleteSavedData("key_compressed_path");
        helper.deleteSavedData("key_user_token");
        helper.deleteSavedData("key_cnic");

    }
    /**
     * Creates the channel on API 26+ before posting, because notifications require one there. The
     * fixed id 1 makes each new notice replace the last.
     */
    private void displayNotification(String task, String desc) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "rozgarapplication";
        int notificationId = 1;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "rozgarapplication", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setContentTitle(task)
                .setContentText(desc)
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }
}
