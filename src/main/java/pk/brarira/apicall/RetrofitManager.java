package pk.brarira.apicall;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit that the workers call the site's services through. Its base URL is the site,
 * unless the system property brarira.baseUrl names another (a server on this machine, say).
 */
public final class RetrofitManager {
    public static final String BASE_URL_PROPERTY = "brarira.baseUrl";
    private static final String SITE_URL = "https://www.jobsite.example/";
    private static Retrofit retrofit;

    private RetrofitManager() {
    }

    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, SITE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
