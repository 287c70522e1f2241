package com.cyrevex.pro.callback;

import com.cyrevex.pro.item.live.ItemLive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Static state shared by the screens for the life of the process.
 */
public class Callback {

    // Keys of the stored sync date per content type (OneUIActivity.changeIcon switches on them).
    public static final String TAG_TV = "date_tv";
    public static final String TAG_MOVIE = "date_movies";
    public static final String TAG_SERIES = "date_series";

    // Login types stored by SharedPref.setLoginType.
    public static final String TAG_LOGIN_M3U = "login_m3u";
    public static final String TAG_LOGIN_ONE_UI = "login_one_ui";

    public static Boolean isLandscape = false;
    public static boolean isAppOpen = false;

    public static boolean isAppUpdate = false;
    public static int app_new_version = 1;
    public static String app_update_desc = "";
    public static String app_redirect_url = "";

    public static ArrayList<ItemLive> arrayListLive = new ArrayList<>();
    public static int playPosLive = 0;

    // "1" tells the home screen that the data of that type was just replaced.
    public static String successLive = "0";
    public static String successMovies = "0";
    public static String successSeries = "0";

    // Parental-locked category ids unlocked with the PIN in this session.
    public static Set<String> unlockedCategories = new HashSet<>();
}
