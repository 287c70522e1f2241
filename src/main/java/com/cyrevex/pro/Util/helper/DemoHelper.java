/*
 * Sets up a demo M3U session without any network use. It wipes stored content through both
 * JSHelper and DBHelper, then seeds three live channels with their categories and one movie and
 * one series, each with a category. It then writes login details, stamps each content type's sync
 * date and opens the theme screen. The wipe must come first so the demo data is not mixed with
 * data left from an earlier login.
 */
package com.cyrevex.pro.Util.helper;

import android.app.Activity;

import com.google.gson.Gson;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.item.ItemCat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DemoHelper {

    public static void handleDemoLogin(Activity activity) {
        JSHelper jsHelper = new JSHelper(activity);
        DBHelper dbHelper = new DBHelper(activity);
        SharedPref sharedPref = new SharedPref(activity);
        Gson gson = new Gson();

        // Clear Old Data
        jsHelper.removeAllData();
        dbHelper.removeAllData();
        // The sync dates are cleared here and set again at the end, only after all demo data has
        // been saved.
        sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
        sharedPref.setCurrentDateEmpty(Callback.TAG_MOVIE);
        sharedPref.setCurrentDateEmpty(Callback.TAG_SERIES);

        // Create Demo Live TV
        ArrayList<Map<String, String>> liveData = new ArrayList<>();
        
        String[] catNames = {"DEMO CATEGORY 1", "DEMO CATEGORY 2", "DEMO CATEGORY 3"};
        String[] channelNames = {"DEMO CHANNEL 1", "DEMO CHANNEL 2", "DEMO CHANNEL 3 for demo playlist"};
        
        // Categories and channels are paired by index, so catNames and channelNames must have the
        // same length. The id i+1 ("1" to "3") ties each channel to its category.
        for (int i = 0; i < catNames.length; i++) {
            // Add Category to DB
            String catId = String.valueOf(i + 1);
            // Live categories are stored as ItemCat rows through DBHelper, while movie and series
            // categories are stored as JSON through JSHelper.
            dbHelper.addToCatLiveList(new ItemCat(catId, catNames[i]));
            
            // Add Live Channel
            Map<String, String> item = new HashMap<>();
            item.put("name", channelNames[i]);
            item.put("stream_id", "demo_live_" + catId);
            item.put("stream_icon", "");
            item.put("stream_url", "http://demo.com/stream" + catId);
            item.put("category_id", catId);
            item.put("stream_type", "live"); 
            liveData.add(item);
        }
        
        // Save Live Data
        jsHelper.addToLiveData(gson.toJson(liveData));

        // Create Demo Movies
        ArrayList<Map<String, String>> movieData = new ArrayList<>();
        ArrayList<Map<String, String>> movieCatData = new ArrayList<>();
        
        Map<String, String> movieCat = new HashMap<>();
        // "101" matches the movie item's category_id below, which links the two.
        movieCat.put("category_id", "101");
        movieCat.put("category_name", "DEMO MOVIE CATEGORY");
        movieCatData.add(movieCat);

        Map<String, String> movieItem = new HashMap<>();
        movieItem.put("name", "DEMO MOVIE 1");
        movieItem.put("stream_id", "demo_movie_1");
        movieItem.put("stream_icon", "");
        movieItem.put("stream_url", "http://demo.com/movie1.mp4");
        movieItem.put("category_id", "101");
        movieItem.put("rating", "5");
        movieItem.put("stream_type", "movie");
        movieData.add(movieItem);

        jsHelper.addToMovieData(gson.toJson(movieData));
        jsHelper.addToMovieCatData(gson.toJson(movieCatData));

        // Create Demo Series
        ArrayList<Map<String, String>> seriesData = new ArrayList<>();
        ArrayList<Map<String, String>> seriesCatData = new ArrayList<>();
        
        Map<String, String> seriesCat = new HashMap<>();
        // "201" matches the series item's category_id below.
        seriesCat.put("category_id", "201");
        seriesCat.put("category_name", "DEMO SERIES CATEGORY");
        seriesCatData.add(seriesCat);
        
        Map<String, String> seriesItem = new HashMap<>();
        seriesItem.put("name", "DEMO SERIES 1");
        // The series entry carries series_id and cover but no stream_id or stream_url, unlike the
        // live and movie entries.
        seriesItem.put("series_id", "demo_series_1");
        seriesItem.put("cover", "");
        seriesItem.put("category_id", "201");
        seriesItem.put("rating", "5");
        seriesItem.put("stream_type", "series");
        seriesData.add(seriesItem);
        
        jsHelper.addToSeriesData(gson.toJson(seriesData));
        jsHelper.addToSeriesCatData(gson.toJson(seriesCatData));
        
        // Update SharedPref
        sharedPref.setLoginDetails("Demo User", "m3u", "Success", 1, "Active", "Unlimited", "0", "1", "", "1", false, "1.0", 0, "demo.m3u", "", "", "http", "", 0, "", "", "-1");
        sharedPref.setAnyName("Demo");
        sharedPref.setLoginType(Callback.TAG_LOGIN_M3U);
        sharedPref.setIsLogged(true);
        sharedPref.setIsAutoLogin(true);
        
        // Mark all content types as synced now
        sharedPref.setCurrentDate(Callback.TAG_TV);
        sharedPref.setCurrentDate(Callback.TAG_MOVIE);
        sharedPref.setCurrentDate(Callback.TAG_SERIES);

        // The three static success flags are set to "1" alongside the sync dates stamped just
        // above.
        Callback.successLive = "1";
        Callback.successMovies = "1";
        Callback.successSeries = "1";

        // Navigation happens only after all content and preferences have been written.
        ApplicationUtil.openThemeActivity(activity);
    }
}
