package eldefen.electronicmusic.populardjs.client;

import retrofit.RestAdapter;

public class RequestClient {

    // The system property "populardjs.baseUrl" points the app at another backend, e.g. the stand-in in stubs/
    public static final String BASE_URL = System.getProperty("populardjs.baseUrl", "https://backend.example");

    private static RequestInterface requestInterface;

    /**
     * Builds the adapter on the first call and reuses it after that. BASE_URL is fixed when the
     * class loads, so setting the property later has no effect.
     */
    public static RequestInterface getRequestInterface() {
        if (requestInterface == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(BASE_URL)
                    .build();

            requestInterface = restAdapter.create(RequestInterface.class);
        }

        return requestInterface;
    }
}
