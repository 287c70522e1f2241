/*
 * Start and end callbacks for a load delivering a status string and ItemMovies list.
 */
package com.cyrevex.pro.interfaces;

import com.cyrevex.pro.item.movie.ItemMovies;

import java.util.ArrayList;

public interface GetMovieListener {
    void onStart();
    void onEnd(String success, ArrayList<ItemMovies> arrayList);
}
