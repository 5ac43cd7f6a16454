/*
 * Wraps the app's default SharedPreferences in a lazily created process-wide instance with a
 * getter and setter per key. Unset flags read as false, counters and positions as 0, and JSON text
 * slots as "". SessionData turns these text slots into objects with Gson. Writes use apply(), so
 * they reach memory at once and are written to disk in the background.
 */
package eldefen.electronicmusic.populardjs.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    /**
     * The app-wide default preferences file, so every instance would see the same keys.
     */
    private SharedPreferences sharedPreferences;
    /**
     * The shared instance, created on the first getInstance call.
     */
    private static Preferences preferences;

    protected Preferences(Context context)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's context builds the instance; contexts passed later are ignored.
     */
    public static Preferences getInstance(Context context)
    {
        if (preferences == null)
        {
            preferences = new Preferences(context);
        }
        return preferences;
    }

    public void setAppOpenFromNotification(boolean open)
    {
        sharedPreferences.edit().putBoolean("app_open_from_notification",open).apply();
    }

    public boolean isAppOpenFromNotification()
    {
        // False until setAppOpenFromNotification stores a value.
        return sharedPreferences.getBoolean("app_open_from_notification", false);
    }

    public void setAppRated(boolean open)
    {
        sharedPreferences.edit().putBoolean("app_rated",open).apply();
    }

    public boolean isAppRated()
    {
        return sharedPreferences.getBoolean("app_rated", false);
    }

    public void setPrivacyPolicyAccepted(boolean open)
    {
        sharedPreferences.edit().putBoolean("privacy_policy_accepted",open).apply();
    }

    public boolean isPrivacyPolicyAccepted()
    {
        return sharedPreferences.getBoolean("privacy_policy_accepted", false);
    }

    /**
     * Stores Gson text as given; "" is treated by readers as nothing saved.
     */
    public void setConfiguration(String json)
    {
        sharedPreferences.edit().putString("session_configuration",json).apply();
    }

    public String getConfiguration()
    {
        // Returns "" when nothing was saved, which SessionData checks before parsing.
        return sharedPreferences.getString("session_configuration", "");
    }

    public void setImages(String json)
    {
        sharedPreferences.edit().putString("session_images",json).apply();
    }

    public String getImages()
    {
        return sharedPreferences.getString("session_images", "");
    }

    public void setVideos(String json)
    {
        sharedPreferences.edit().putString("session_videos",json).apply();
    }

    public String getVideos()
    {
        return sharedPreferences.getString("session_videos", "");
    }

    public void setTrendingVideos(String json)
    {
        sharedPreferences.edit().putString("session_trending_videos",json).apply();
    }

    public String getTrendingVideos()
    {
        return sharedPreferences.getString("session_trending_videos", "");
    }

    public int getSessionCount() { return sharedPreferences.getInt("session_count", 0);    }

    /**
     * A read-modify-write on the stored count: 0 on first launch becomes 1, then 2 on the next
     * call.
     */
    public void incrementSessionCount() {
        int count = sharedPreferences.getInt("session_count", 0) + 1;
        sharedPreferences.edit().putInt("session_count",count).apply();
    }

    public String getHistory()
    {
        return sharedPreferences.getString("history_videos", "");
    }

    public void setHistory(String json)
    {
        sharedPreferences.edit().putString("history_videos",json).apply();
    }

    public void setFavourites(String json)
    {
        sharedPreferences.edit().putString("favourites_videos",json).apply();
    }

    public String getFavourites()
    {
        return sharedPreferences.getString("favourites_videos", "");
    }

    /**
     * 0 means no date has been recorded yet.
     */
    public long getDailyLastDate() { return sharedPreferences.getLong("daily_last_date", 0); }
    public void setDailyLastDate(long lastDate)
    {
        sharedPreferences.edit().putLong("daily_last_date", lastDate).apply();
    }

    /**
     * Defaults to 0, the first position, when never set.
     */
    public int getDailyVideoPosition() { return sharedPreferences.getInt("daily_video_position", 0); }
    public void setDailyVideoPosition(int position)
    {
        sharedPreferences.edit().putInt("daily_video_position", position).apply();
    }

    /**
     * "" when no daily video has been saved.
     */
    public String getDailyVideo()
    {
        return sharedPreferences.getString("daily_video", "");
    }
    public void setDailyVideo(String json)
    {
        sharedPreferences.edit().putString("daily_video",json).apply();
    }
}
