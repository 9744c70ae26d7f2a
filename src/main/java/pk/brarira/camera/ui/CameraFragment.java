/*
 * Captures or shows a single photo for one of three purposes picked by the type argument, plays a
 * spoken prompt for that purpose, and hands the chosen picture back to the host activity.
 * newInstance stores the arguments, onCreate reads them, onCreateView binds views and starts the
 * prompt, and onViewCreated either previews a passed-in image or starts the camera through
 * initCamera. A shot from the camera listener, or a gallery pick handled in onActivityResult, sets
 * pictureDisplay and shows the confirm and cancel buttons. The tick button then returns imagePath
 * or pictureDisplay through setResult and finishes the activity. The MediaPlayer field is shared
 * by the lifecycle callbacks, the speaker button and onCompletion, which keep its icon in step.
 */
package pk.brarira.camera.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import pk.brarira.BitmapHandler;
import pk.brarira.R;
import pk.brarira.camera.callback.CameraViewCallback;
import pk.brarira.camera.vm.CameraViewModel;
import pk.brarira.upload.ui.UploadDialogFragment;

/**
 * Implements OnCompletionListener so the speaker icon goes back to unfilled when the prompt
 * finishes on its own.
 */
public class CameraFragment extends Fragment implements MediaPlayer.OnCompletionListener {

    private CameraViewCallback cameraViewCallback;
    private CameraViewModel viewModel;
    /**
     * Views from fragment_camera; onCreateView assigns them with findViewById.
     */
    @BindView(R.id.btnPlay)
    ImageView btnPlay;
    @BindView(R.id.btnCancel)
    ImageView btnCancel;
    @BindView(R.id.btnTick)
    RelativeLayout btnTick;
    @BindView(R.id.btnRetake)
    ImageView btnRetake;
    @BindView(R.id.camera)
    CameraView camera;
    @BindView(R.id.ivCameraPlaceHolder)
    ImageView ivCameraPlaceHolder;
    @BindView(R.id.ivPictureDisplay)
    ImageView ivPictureDisplay;
    @BindView(R.id.tvHeading)
    TextView tvHeading;
    @BindView(R.id.btnAudio)
    ImageView btnAudio;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.tvPurposeOfPicture)
    TextView tvPurposeOfPicture;

    @BindView(R.id.ivCardPicture)
    ImageView ivCardPicture;

    /**
     * Also chooses the camera facing, the heading, the card outline and which raw audio prompt
     * plays.
     */
    private int type = 1; // 1 = user picture   2=cnic front picture  3 = cnic back picture
    /**
     * An empty string means no preselected picture. A non-empty value makes onViewCreated preview
     * it, and the tick button returns it; cancel clears it.
     */
    private String imagePath = "";
    private View view;
    /**
     * File path of the latest captured or gallery picture; the tick button sends it as a file Uri
     * when imagePath is empty.
     */
    private String pictureDisplay;
    /**
     * Prompt player; it is null after onStop or onDestroy, and onResume rebuilds it in that case.
     */
    private MediaPlayer mp;


    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    protected int GALLERY_PICTURE = 2;
    Uri compressUri = null;

    /**
     * Arguments go in a Bundle so they survive fragment recreation; onCreate reads them back
     * before any view exists.
     */
    public static CameraFragment newInstance(int type,String imagePath) {
        Bundle args = new Bundle();
        CameraFragment fragment = new CameraFragment();
        args.putInt("type",type);
        args.putString("imagePath",imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_camera, container, false);
        btnPlay = view.findViewById(R.id.btnPlay);
        camera = view.findViewById(R.id.camera);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnTick = view.findViewById(R.id.btnTick);
        ivCameraPlaceHolder = view.findViewById(R.id.ivCameraPlaceHolder);
        ivPictureDisplay = view.findViewById(R.id.ivPictureDisplay);
        tvHeading = view.findViewById(R.id.tvHeading);
        btnAudio = view.findViewById(R.id.btnAudio);
        btnBack = view.findViewById(R.id.btnBack);
        tvPurposeOfPicture = view.findViewById(R.id.tvPurposeOfPicture);
        ivCardPicture = view.findViewById(R.id.ivCardPicture);

        // Confirm and cancel stay hidden until a picture is on screen.
        btnCancel.setVisibility(View.GONE);
        btnTick.setVisibility(View.GONE);

        // playAudio sets the btnAudio image, so it must run after the views are looked up.
        eventListener();
        playAudio();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 1 and imagePath stays empty, so the fragment opens for a
        // user picture with a live camera.
        if (getArguments() != null){
            type = getArguments().getInt("type");
            imagePath = getArguments().getString("imagePath");
        }
    }





    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type 1 shows the purpose text; types 2 and 3 hide it and draw the front or back card
        // outline instead.
        if (type == 1){
            tvPurposeOfPicture.setVisibility(View.VISIBLE);
            ivCardPicture.setVisibility(View.GONE);
        } else if (type == 2){
            ivCardPicture.setVisibility(View.VISIBLE);
            tvPurposeOfPicture.setVisibility(View.GONE);
            ivCardPicture.setBackgroundResource(R.drawable.ic_card_front);
        } else if (type == 3){
            ivCardPicture.setVisibility(View.VISIBLE);
            tvPurposeOfPicture.setVisibility(View.GONE);
            ivCardPicture.setBackgroundResource(R.drawable.ic_card_back);
        }

        // A passed-in picture replaces the live camera with its preview and the retake controls;
        // otherwise the camera opens.
        if (!imagePath.equalsIgnoreCase("")){
            // cameraSettings still sets the heading, placeholder and facing, but the camera gets
            // no lifecycle owner on this path because initCamera is not called.
            cameraSettings();
            ivCameraPlaceHolder.setVisibility(View.GONE);
            ivPictureDisplay.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.centerCrop();
            // The stored path is drawn centre-cropped, with the generic placeholder shown until
            // loading ends.
            Glide.with(this)
                    .load(imagePath)
                    .placeholder(R.drawable.generic_place_holder)
                    .apply(requestOptions)
                    .into(ivPictureDisplay);
            btnCancel.setVisibility(View.VISIBLE);
            btnTick.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        } else {
            initCamera();
        }
    }

    /**
     * Applies the type settings, ties the camera to the view lifecycle and installs one listener
     * that saves each shot, corrects its rotation and shows it for confirmation.
     */
    private void initCamera() {
        cameraSettings();
        // Let the camera open and close with the view lifecycle.
        camera.setLifecycleOwner(getViewLifecycleOwner());

        // Retake runs this again, so the previous listener goes first.
        camera.clearCameraListeners();
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                // A Picture was taken!
                File cacheDir = new File(String.valueOf(getContext() != null ? getContext().getExternalFilesDir("Brarira") : null));
                if(!cacheDir.exists()){
                    cacheDir.mkdirs();
                }

                // The millisecond timestamp gives each shot its own name, for example
                // brarira_image_1700000000000.jpeg.
                File output = new File(cacheDir,"brarira_image_"+ System.currentTimeMillis()+".jpeg");

                // toFile writes the JPEG and then calls back with the written file, or with null
                // if the write failed.
                result.toFile(output, file -> {
                    if (file != null) {
                        // Recorded before decoding so the tick button can return this file.
                        pictureDisplay = file.getPath();
                        ExifInterface ei = null;

                        int rotate = 0;

                        // Read EXIF Info
                        try {
                            ei = new ExifInterface(file.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A missing orientation tag reads as normal, which leaves rotate at 0.
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


                        // Only the three plain rotations are mapped; mirrored or other values keep
                        // 0 degrees.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }

                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);

                        Bitmap pic = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at half width and half height, a quarter of the pixels: a
                        // 4000x3000 shot becomes 2000x1500. The file on disk keeps full size.
                        options.inSampleSize = 2;

                        try (FileInputStream in = new FileInputStream(file)) {
                            pic = BitmapFactory.decodeStream(in, null, options);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Builds a rotated, filtered copy for display; with rotate 90 a 2000x1500
                        // decode becomes 1500x2000 upright.
                        Bitmap bitmap = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(),
                                matrix, true);
                        ivPictureDisplay.setImageBitmap(bitmap);
                        ivCameraPlaceHolder.setVisibility(View.GONE);
                        ivPictureDisplay.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        btnTick.setVisibility(View.VISIBLE);
                        btnPlay.setVisibility(View.GONE);
                        // The camera is shut once the shot is on screen; cancel runs initCamera
                        // again.
                        if (camera.isOpened()) {
                            camera.close();
                        }
                    } else {
                        // Reached when toFile reports a null file.
                        showToast(Toast.LENGTH_SHORT, "Error creating Image");

                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GALLERY_PICTURE) {
            // A cancelled pick gives null data or a null Uri, and then nothing changes.
            Uri pickedImageUri = (data == null) ? null : data.getData();
            if (pickedImageUri != null) {
                try {
                    // Reads the file path and orientation columns; only the first row is read.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                    Cursor cursor = getActivity().getContentResolver().query(pickedImageUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(0);
                    String orientation = cursor.getString(1);
                    cursor.close();
                    if (imagePath != null) {
                        InputStream is = null;
                        // Only Uris that carry an authority are opened and decoded.
                        if (pickedImageUri.getAuthority() != null) {
                            try {
                                is = getActivity().getContentResolver().openInputStream(pickedImageUri);
                                // The stream is decoded into a resized bitmap by BitmapHandler and
                                // then PNG-encoded; PNG is lossless, so the quality value 100 has
                                // no effect.
                                Bitmap bmp = BitmapHandler.getResizedBitmapWithRatioFromStream(is);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                // The path from the DATA column becomes the value that the tick
                                // button returns.
                                pictureDisplay = imagePath;

                                // Splits the path at its last slash and last dot:
                                // /sdcard/DCIM/pic.jpg gives imageName pic.jpg and imageType jpg.
                                int index = imagePath.lastIndexOf("/");
                                String imageFullName = imagePath.substring(index);
                                String imageName = imageFullName.substring(1);
                                index = imagePath.lastIndexOf(".");
                                String imageType = imagePath.substring(index + 1);
                                String imageDataString = Base64.encodeToString(byteArray, Base64.NO_WRAP);

                                ivPictureDisplay.setImageBitmap(bmp);
                                ivCameraPlaceHolder.setVisibility(View.GONE);
                                ivPictureDisplay.setVisibility(View.VISIBLE);
                                btnCancel.setVisibility(View.VISIBLE);
                                btnTick.setVisibility(View.VISIBLE);
                                btnPlay.setVisibility(View.GONE);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally
                            {
                                try
                                {
                                    is.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
    }

    private void showToast(int duration, String message) {
        Toast.makeText(getContext(), message, duration).show();
    }

    /**
     * Sets the heading text and loads the placeholder drawable with Glide; requireContext throws
     * if the fragment is not attached.
     */
    private final void setUiAccordingly(int stringRes, int drawableRes) {
        tvHeading.setText(stringRes);
        Glide.with(requireContext())
                .load(drawableRes)
                .into(ivCameraPlaceHolder);
    }

    /**
     * A user picture uses the front camera; both card sides use the back camera with the ID card
     * placeholder.
     */
    private void cameraSettings() {
        if (type == 1) {
            setUiAccordingly(R.string.worker_profile_picture, R.drawable.ic_profile_placeholder);
            camera.setFacing(Facing.FRONT);
        } else if (type == 2) {
            setUiAccordingly(R.string.front_side_of_id_card, R.drawable.ic_idcard_placeholder);
            camera.setFacing(Facing.BACK);
        } else if (type == 3) {
            setUiAccordingly(R.string.back_side_of_id_card, R.drawable.ic_idcard_placeholder);
            camera.setFacing(Facing.BACK);
        }
    }

    /**
     * ACTION_PICK on external images; resolveActivity checks that some app can handle it before
     * the host activity launches it with GALLERY_PICTURE.
     */
    private void openGalleryImage() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        if (galleryIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivityForResult(galleryIntent, GALLERY_PICTURE);
        } else
            Toast.makeText(getActivity(), getString(R.string.no_application_found_to_select_image), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the player from onCreateView already exists, so the prompt does not
        // restart; after onStop has released it, the prompt plays again.
        if (mp == null) {
            playAudio();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops without releasing. A stopped MediaPlayer cannot start again without being
        // prepared, which is why the speaker button goes through playAudio to build a new one.
        if (mp.isPlaying()){

            mp.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing and nulling here is what lets onResume replay the prompt when the user
        // returns.
        if (mp != null) {
            if (mp.isPlaying()){

                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips a player already released in onStop.
        if (mp != null) {
            if (mp.isPlaying()){
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    /**
     * Releases any earlier player, creates one from the raw prompt for the type, starts it, and
     * sets the speaker icon from the real playing state.
     */
    private void playAudio() {
        if (mp != null) mp.release();
        if (type == 1) {
            mp = MediaPlayer.create(getActivity(), R.raw.user_picture);
        } else if (type == 2) {
            mp = MediaPlayer.create(getActivity(), R.raw.cnic_front_chat);
        } else if (type == 3) {
            mp = MediaPlayer.create(getActivity(), R.raw.cnic_back_chat);
        }
        mp.setOnCompletionListener(this);
        mp.start();
        if (mp.isPlaying()){
            btnAudio.setImageResource(R.drawable.speaker_filled);
        }else {
            btnAudio.setImageResource(R.drawable.speaker_unfilled);
        }
    }

    private void eventListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing while the player is released. Otherwise it stops a
                // playing prompt, or rebuilds and replays a stopped one through playAudio.
                if (mp != null){
                    if (mp.isPlaying()){
                        btnAudio.setImageResource(R.drawable.speaker_unfilled);
                        mp.stop();
                    }else {
                        playAudio();
                    }
                }
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For card sides the shutter opens UploadDialogFragment instead of capturing;
                // other types take a picture, and the camera listener handles the result.
                if (type == 2 || type == 3) {
                    UploadDialogFragment dialogFragment = UploadDialogFragment.Companion.newInstance();
                    dialogFragment.show(getActivity().getSupportFragmentManager(),dialogFragment.getTag());
                } else {
                    camera.takePicture();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the screen back into capture state and reinstalls the camera listener.
                // Clearing imagePath makes the tick button return the next pictureDisplay.
                btnPlay.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                btnTick.setVisibility(View.GONE);
                ivPictureDisplay.setVisibility(View.GONE);
                ivCameraPlaceHolder.setVisibility(View.VISIBLE);
                initCamera();
                imagePath = "";
            }
        });
        btnTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent resultIntent = new Intent();
                if (!imagePath.equalsIgnoreCase("")){
                    resultIntent.setType(imagePath);

                } else {
                    resultIntent.setData(Uri.fromFile(new File(pictureDisplay)));
                }
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        });
    }

    /**
     * The unit index is floor(log10(size) / log10(1024)). For 1536 the ratio is about 1.06, giving
     * index 1 and a result of "1.5 kB". For 1000 the index is 0, giving "1,000 B". Zero or
     * negative sizes return "0".
     */
    public final String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        btnAudio.setImageResource(R.drawable.speaker_unfilled);
    }

    /**
     * Public entry points that let the host trigger a capture or a gallery pick without using the
     * buttons.
     */
    public void openCamera() {
        camera.takePicture();
    }

    public void openGallery() {
        openGalleryImage();
    }
}
