// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here: there is no ad
// network on this machine, so every load answers "no fill" later on the main looper and nothing is loaded.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    // Answers a load, as the network would when it has no ad to give
    static void answerNoFill(AdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }
}
