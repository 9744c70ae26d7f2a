/*
 * Holds one public MediatorLiveData of String, created empty along with this application-scoped
 * view model, for UI code to observe and update.
 */
package pk.brarira.camera.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

public class CamereViewModel1 extends AndroidViewModel {
    public MediatorLiveData<String> pictureDisplay=new MediatorLiveData<>();
    public CamereViewModel1(@NonNull Application application) {
        super(application);
    }



}
