/*
 * Creates empty, uniquely named files in the app's external pictures or movies directory, and
 * writes bitmaps to a file as JPEG. Both create methods follow the same steps. They build a
 * timestamp prefix, switch to a cache subfolder when the type is TYPE_TEMP_FILE, and then call
 * File.createTempFile, which adds a random middle part so names stay distinct. Failures come back
 * as a null file or a false result rather than as exceptions.
 */
package pk.brarira.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {

    private final String TEMP_PICTURES="external_cache_pictures";
    /**
     * Pass this as the type to place the file in the TEMP_PICTURES subfolder; any other value,
     * including null, uses the base directory.
     */
    public static final String TYPE_TEMP_FILE="cacheFile";
    public ImageUtil() {
    }

    public File createImageFile(Context ctx,String  type){
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if(type!=null && type.equals(TYPE_TEMP_FILE))
            {
                storageDir=new File(storageDir,TEMP_PICTURES);
                // mkdirs also creates missing parents; its result is not checked, so a failed
                // create shows up as an exception from createTempFile, which the catch turns into
                // null.
                if(!storageDir.exists()){
                    storageDir.mkdirs();
                }
            }

            return File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }catch (Exception e){
            // Any exception, such as an I/O error, yields null, so callers must check the result
            // before use.
            return null;
        }

    }

    public File createAudioFile(Context ctx,String  type){
        try {
            // Create an audio file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "AUDIO_" + timeStamp + "_";
            // The temp type reuses the same subfolder name as images, but here it sits under the
            // movies directory.
            File storageDir = ctx.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if(type!=null && type.equals(TYPE_TEMP_FILE))
            {
                storageDir=new File(storageDir,TEMP_PICTURES);
                if(!storageDir.exists()){
                    storageDir.mkdirs();
                }
            }

            return File.createTempFile(
                    imageFileName,  /* prefix */
                    ".mp3",         /* suffix */
                    storageDir      /* directory */
            );
        }catch (Exception e){
            return null;
        }

    }

    public boolean saveImage(File images,Bitmap bmp){
        try {
            FileOutputStream out = new FileOutputStream(images.getAbsolutePath());
            // 100 is the highest JPEG quality setting; whatever the file already holds is
            // replaced.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (Exception e) {
            // Any exception, including a null bitmap or an unwritable path, is reported as false.
            return false;
        }
    }

    public void deleteTempPictureFolder(Context ctx){
        File storageDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        storageDir=new File(storageDir,TEMP_PICTURES);
    }
}
