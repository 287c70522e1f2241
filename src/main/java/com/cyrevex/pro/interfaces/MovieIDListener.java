/*
 * Start and end callbacks for a movie lookup, delivering a status string plus ItemInfoMovies and
 * ItemMoviesData lists.
 */
package com.cyrevex.pro.interfaces;

import com.cyrevex.pro.item.movie.ItemInfoMovies;
import com.cyrevex.pro.item.movie.ItemMoviesData;

import java.util.ArrayList;

public interface MovieIDListener {
    void onStart();
    void onEnd(String success, ArrayList<ItemInfoMovies> infoMovies, ArrayList<ItemMoviesData> moviesData);
}
