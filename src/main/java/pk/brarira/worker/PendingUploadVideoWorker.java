/*
 * Background WorkManager job that retries a video upload whose details were saved to the
 * "Rozgarpreference" preferences. It reads the three keys that UploadVideoWorker.SaveVideoDataToSP
 * writes after a failed upload. If any key is empty it does nothing. Otherwise it sends the file
 * and the two text fields to the upload endpoint in one blocking Retrofit call. Only a body whose
 * "code" is "11" counts as success, which shows a notification and deletes the saved keys. Every
 * other outcome returns failure and leaves the keys in place for a later run.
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

public class PendingUploadVideoWorker extends Worker {
    /**
     * Application context from the constructor, used to open the shared preferences that hold the
     * pending upload.
     */
    Context context;
    public PendingUploadVideoWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;

    }


    @NonNull
    @Override
    public Result doWork() {
       // Missing keys come back as "", so the emptiness check below covers both absent and blank
       // values.
       SharedPreferences sharedPreferences= context.getSharedPreferences("Rozgarpreference", Context.MODE_PRIVATE);
        String cnic=sharedPreferences.getString("key_cnic","");
        String compressedPath=sharedPreferences.getString("key_compressed_path","");
        String token=sharedPreferences.getString("key_user_token","");
        Log.d("UploadVideoWorker", "called");
        Log.d("UploadVideoWorker", cnic);
        Log.d("UploadVideoWorker", compressedPath);
        // Nothing is pending, so the worker reports success rather than failure and makes no
        // network call.
        if(compressedPath.equals("")  || cnic.equals("") || token.equals("")){
            return Result.success();
        }else {

            File videoFile = new File(compressedPath);
            // The multipart field name "video-blob" and the text parts must match what
            // RetroApiInterface.uploadVideo declares; the File body is read from disk when the
            // request is written.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("video-blob", videoFile.getName(),
                    RequestBody.create(MediaType.parse("*/*"), videoFile));
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), videoFile.getName());
            RequestBody userToken = RequestBody.create(MediaType.parse("text/plain"), token);
            RequestBody cnicBody = RequestBody.create(MediaType.parse("text/plain"), cnic);

            // execute() blocks, which is acceptable because doWork already runs on WorkManager's
            // background thread.
            Call<JsonObject> call = RetrofitManager.getInstance().create(RetroApiInterface.class)
                    .uploadVideo(requestBody, userToken, cnicBody, filePart);

            try {
                Response<JsonObject> response = call.execute();
                JsonObject jsonObject = response.body();
                System.out.println(jsonObject);
                if(response.isSuccessful()){

                    if(response.body()!=null){
                        JsonObject root = response.body();

                        // Success requires all of these: a 2xx status, a non-null body and a
                        // "code" field equal to "11". For example, an HTTP 200 response with
                        // {"code":"12"} still goes to failure.
                        if(root.has("code") ){

                            String code = root.get("code").getAsString();
                            if(code.equalsIgnoreCase("11")) {
                                Log.d("UploadVideoWorker",code);
                                // The output entry is named keyCompressedPath but carries the
                                // server code ("11"), not a file path.
                                Data outputData = new Data.Builder()
                                        .putString("keyCompressedPath", code)
                                        .build();


                                displayNotification("Brarira", "Video Uploaded");
                                // Clearing the keys means a later run of this worker sees empty
                                // values and exits early.
                                ClearPref(context);
                                return Result.success(outputData);
                            }else{
                                // The failure branches keep the saved keys, so the upload can be
                                // attempted again.
                                return Result.failure();

                            }



                        }else{
                            return Result.failure();

                        }
                    }else{
                        return Result.failure();

                    }
                }else{
                    return Result.failure();

                }

            } catch (Exception e) {

                // Catches IOException from execute() as well as runtime errors such as a missing
                // file. All of these end as failure with the data kept.
                e.printStackTrace();
                return Result.failure();
            }



        }

    }
    /**
     * Removes the three keys that doWork reads, through SharedPrefsHelper.deleteSavedData, one key
     * at a time.
     */
    private void ClearPref(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Rozgarpreference", Context.MODE_PRIVATE);
        SharedPrefsHelper helper = new SharedPrefsHelper(sharedPreferences);
        helper.deleteSavedData("key_compressed_path");
        helper.deleteSavedData("key_user_token");
        helper.deleteSavedData("key_cnic");

    }

    /**
     * On API 26 and later a notification must belong to a channel, so the channel is created
     * first. Creating it again with the same id does not duplicate it. The fixed id 1 means each
     * new upload notice replaces the previous one.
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
