/*
 * Holds app-wide session state in static fields and mirrors configuration, images, videos,
 * trending videos, favourites, history and the daily video into Preferences as Gson JSON. The
 * cached getters return the in-memory field and read stored JSON only while that field is null.
 * Setters update the field and persist it immediately. Favourites and history have no cache and
 * are decoded on every call. Missing or unparsable JSON gives a fallback: a new Configuration, an
 * empty image, favourites or history list, or null for videos, trending videos and the daily
 * video.
 */
package eldefen.electronicmusic.populardjs.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eldefen.electronicmusic.populardjs.model.Configuration;
import eldefen.electronicmusic.populardjs.model.Image;
import eldefen.electronicmusic.populardjs.model.Video;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SessionData {
    /**
     * In-memory only and never persisted, so it is null again after the process restarts.
     */
    public static Video currentVideo;
    public static Image currentImage;
    public static Video dailyVideo;
    /**
     * Starts false in every new process, because nothing stores it.
     */
    public static Boolean addVideoDismissed = false;

    /**
     * Caches filled from Preferences on first access; null means not yet loaded.
     */
    private static Configuration configuration;
    private static ArrayList<Image> images;
    private static List<Video> videos;
    private static List<Video> trendingVideos;

    /**
     * The field is set before saving, so later getters return this object without parsing storage
     * again.
     */
    public static void setConfiguration(Context context, Configuration config)
    {
        configuration = config;
        saveConfiguration(context, config);
    }

    /**
     * The fallback Configuration is cached but not saved, so storage stays empty until
     * setConfiguration runs.
     */
    public static Configuration getConfiguration(Context context)
    {
        if (configuration == null)
        {
            Configuration config = getSavedConfiguration(context);
            if (config != null)
            {
                configuration = config;
            }
            else
            {
                configuration = new Configuration();
            }
        }
        return configuration;
    }

    private static void saveConfiguration(Context context, Configuration config)
    {
        Gson gson = new Gson();
        String json = gson.toJson(config);
        Preferences.getInstance(context).setConfiguration(json);
    }

    /**
     * Returns null both when nothing was stored and when the JSON fails to parse, so the caller
     * handles both cases with one fallback.
     */
    private static Configuration getSavedConfiguration(Context context)
    {
        String json = Preferences.getInstance(context).getConfiguration();
        // "" is the Preferences default for an unset key.
        if (json.equals(""))
        {
            return null;
        }

        Gson gson = new Gson();
        Configuration config;
        try
        {
            config = gson.fromJson(json, Configuration.class);
        }
        catch (Exception e)
        {
            return null;
        }
        return config;
    }


    public static void setImages(Context context, ArrayList<Image> imgList)
    {
        images = imgList;
        saveImages(context,imgList);
    }

    /**
     * Unlike getVideos, this always returns a list, falling back to an empty one.
     */
    public static ArrayList<Image> getImages(Context context)
    {
        if (images == null)
        {
            ArrayList<Image> imgs = getSavedImages(context);
            if (imgs != null)
            {
                images = imgs;
            }
            else
            {
                images = new ArrayList<>();
            }
        }
        return images;
    }

    private static void saveImages(Context context, ArrayList<Image> imgList)
    {
        Gson gson = new Gson();
        // An anonymous TypeToken subclass keeps the generic element type, which a plain class
        // literal loses through erasure.
        Type listType = new TypeToken<ArrayList<Image>>(){}.getType();
        String json = gson.toJson(imgList, listType);
        Preferences.getInstance(context).setImages(json);
    }

    private static ArrayList<Image> getSavedImages(Context context)
    {
        String json = Preferences.getInstance(context).getImages();
        if (json.equals(""))
        {
            return null;
        }

        Gson gson = new Gson();
        ArrayList<Image> imgList;
        Type listType = new TypeToken<ArrayList<Image>>(){}.getType();
        try
        {
            imgList = gson.fromJson(json,listType);
        }
        catch (Exception e)
        {
            return null;
        }
        return imgList;
    }


    public static void setVideos(Context context, List<Video> videoList)
    {
        videos = videoList;
        saveVideos(context,videoList);
    }

    /**
     * There is no empty fallback, so this can return null and callers must check for it. While the
     * field stays null, each call retries reading storage.
     */
    public static List<Video> getVideos(Context context)
    {
        if (videos == null)
        {
            List<Video> videoList = getSavedVideos(context);
            if (videoList != null)
            {
                videos = videoList;
            }
        }
        return videos;
    }

    private static void saveVideos(Context context, List<Video> videoList)
    {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Video>>(){}.getType();
        String json = gson.toJson(videoList, listType);
        Preferences.getInstance(context).setVideos(json);
    }

    private static List<Video> getSavedVideos(Context context)
    {
        String json = Preferences.getInstance(context).getVideos();
        if (json.equals(""))
        {
            return null;
        }

        Gson gson = new Gson();
        List<Video> videoList;
        Type listType = new TypeToken<List<Video>>(){}.getType();
        try
        {
            videoList = gson.fromJson(json,listType);
        }
        catch (Exception e)
        {
            return null;
        }
        return videoList;
    }

    /**
     * Looks up a fixed package name. NameNotFoundException means the package is not installed.
     */
    public static boolean isPlayerInstalled(Context context)
    {
        boolean installed;
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Decoded fresh on each call, so changes to the returned list last only if they are passed
     * back to setFavourites.
     */
    public static ArrayList<Video> getFavourites(Context context)
    {
        String json = Preferences.getInstance(context).getFavourites();
        if (json.equals(""))
        {
            return new ArrayList<>();
        }

        Gson gson = new Gson();
        ArrayList<Video> videoList;
        Type listType = new TypeToken<List<Video>>(){}.getType();
        try
        {
            videoList = gson.fromJson(json,listType);
        }
        catch (Exception e)
        {
            return new ArrayList<>();
        }
        return videoList;
    }

    /**
     * Replaces the whole stored list; no in-memory copy is kept.
     */
    public static void setFavourites(Context context, ArrayList<Video> videoList)
    {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Video>>(){}.getType();
        String json = gson.toJson(videoList, listType);
        Preferences.getInstance(context).setFavourites(json);
    }

    /**
     * Decoded fresh on each call, like getFavourites; an empty or unreadable store yields an empty
     * list.
     */
    public static ArrayList<Video> getHistory(Context context)
    {
        String json = Preferences.getInstance(context).getHistory();
        if (json.equals(""))
        {
            return new ArrayList<>();
        }

        Gson gson = new Gson();
        ArrayList<Video> videoList;
        Type listType = new TypeToken<List<Video>>(){}.getType();
        try
        {
            videoList = gson.fromJson(json,listType);
        }
        catch (Exception e)
        {
            return new ArrayList<>();
        }
        return videoList;
    }

    /**
     * Overwrites the whole stored history with the given list.
     */
    public static void setHistory(Context context, ArrayList<Video> videoList)
    {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Video>>(){}.getType();
        String json = gson.toJson(videoList, listType);
        Preferences.getInstance(context).setHistory(json);
    }

    /**
     * A failed parse leaves dailyVideo null, so the next call tries storage again.
     */
    public static Video getDailyVideo(Context context)
    {
        if (SessionData.dailyVideo == null)
        {
            String json = Preferences.getInstance(context).getDailyVideo();
            if (json.equals(""))
            {
                return null;
            }

            Gson gson = new Gson();
            try
            {
                SessionData.dailyVideo = gson.fromJson(json, Video.class);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return SessionData.dailyVideo;
    }

    /**
     * The cache is set before saving, so getDailyVideo returns this object without reading
     * storage.
     */
    public static void setDailyVideo(Context context, Video video)
    {
        SessionData.dailyVideo = video;
        Gson gson = new Gson();
        String json = gson.toJson(video);
        Preferences.getInstance(context).setDailyVideo(json);
    }

    public static void setTrendingVideos(Context context, List<Video> videoList)
    {
        trendingVideos = videoList;
        saveTrendingVideos(context,videoList);
    }

    /**
     * Like getVideos, this can return null when nothing valid is stored.
     */
    public static List<Video> getTrendingVideos(Context context)
    {
        if (trendingVideos == null)
        {
            List<Video> videoList = getSavedTrendingVideos(context);
            if (videoList != null)
            {
                trendingVideos = videoList;
            }
        }
        return trendingVideos;
    }

    private static void saveTrendingVideos(Context context, List<Video> videoList)
    {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Video>>(){}.getType();
        String json = gson.toJson(videoList, listType);
        Preferences.getInstance(context).setTrendingVideos(json);
    }

    private static List<Video> getSavedTrendingVideos(Context context)
    {
        String json = Preferences.getInstance(context).getTrendingVideos();
        if (json.equals(""))
        {
            return null;
        }

        Gson gson = new Gson();
        List<Video> videoList;
        Type listType = new TypeToken<List<Video>>(){}.getType();
        try
        {
            videoList = gson.fromJson(json,listType);
        }
        catch (Exception e)
        {
            return null;
        }
        return videoList;
    }
}
