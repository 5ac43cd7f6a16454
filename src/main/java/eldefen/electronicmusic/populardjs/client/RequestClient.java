package eldefen.electronicmusic.populardjs.client;

import retrofit.RestAdapter;

public class RequestClient {

    public static final String BASE_URL = "https://backend.example";

    private static RequestInterface requestInterface;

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
