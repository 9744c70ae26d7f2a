/*
 * WorkManager job whose doWork reads a source and a destination video path. It returns success at
 * once with a constant value under "filePath" and does not use either path. callUploadVideoApi
 * sends a multipart upload through Retrofit's asynchronous enqueue, with fixed token and cnic text
 * parts. The nested AsyncTask compresses a video with SiliCompressor. It takes the source path and
 * the destination as its two arguments and logs the resulting path.
 */
package pk.brarira.worker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.net.URISyntaxException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pk.brarira.apicall.RetroApiInterface;
import pk.brarira.apicall.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VideoWorker extends Worker {

	private static final String TAG = "VideoWorker";

	public VideoWorker(Context context, WorkerParameters params) {
		super(context, params);
	}

	@Override
	public Result doWork() {
		Context applicationContext = getApplicationContext();

		String inputPath = getInputData().getString("keyVideoPath");
		String outputPath = getInputData().getString("keyVideoDestPath");

		// The "filePath" output is a fixed literal, independent of inputPath and outputPath.
		Data outputData = new Data.Builder()
				.putString("filePath", "hgsdfhgjhdsf")
				.build();


		// Indicate whether the work finished successfully with the Result
		return Result.success(outputData);

	}

	/**
	 * Builds the same four parts as the upload workers, but the token is an empty string and the
	 * cnic part is the literal text "cnic".
	 */
	private void callUploadVideoApi(File videoFile) {

		MultipartBody.Part filePart = MultipartBody.Part.createFormData("video-blob", videoFile.getName(), RequestBody.create(MediaType.parse("*/*"), videoFile));

		RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), videoFile.getName());
		RequestBody userToken = RequestBody.create(MediaType.parse("text/plain"), "");
		RequestBody cnic = RequestBody.create(MediaType.parse("text/plain"), "cnic");


		Retrofit retrofit = RetrofitManager.getInstance();
		RetroApiInterface retroApiInterface = retrofit.create(RetroApiInterface.class);
		Call<JsonObject> call = retroApiInterface.uploadVideo(requestBody, userToken, cnic, filePart);

		// enqueue returns immediately, and the response is handled later on Retrofit's callback
		// thread, which is the main thread on Android by default.
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

				// Uses the same acceptance chain as the workers: 2xx status, non-null body and a
				// "code" field compared with "11".
				if (response.isSuccessful()) {

					if (response.body() != null) {
						JsonObject root = response.body();

						if (root.has("code")) {

							String code = root.get("code").getAsString();
							if (code.equalsIgnoreCase("11")) {
							}
						}
					}
				}

			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				Log.v("TAG", t.getMessage());

			}
		});
	}

	//video compressor Async class
	class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Context handed to SiliCompressor.with for the compression call.
		 */
		Context mContext;

		public VideoCompressAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... paths) {
			String filePath = null;
			try {

				filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1]);

			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return filePath;

		}


		@Override
		protected void onPostExecute(String compressedFilePath) {
			super.onPostExecute(compressedFilePath);

			File imageFile = new File(compressedFilePath);

			long fileSizeInBytes = imageFile.length();

			Log.i("Silicompressor", "Path: " + compressedFilePath);
		}
	}


}
