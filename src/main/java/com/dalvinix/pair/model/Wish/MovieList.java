/*
 * Binds the generic JSONData container to the wish Movie bean as its element type.
 */
package com.dalvinix.pair.model.Wish;

import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.pair.model.bean.wish.Movie;

public class MovieList extends JSONData<Movie>{
}
