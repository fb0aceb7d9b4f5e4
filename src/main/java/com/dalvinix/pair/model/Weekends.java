/*
 * Plain holder for three strings (background, movies, cookies) with no checks;
 * RequestResult.ExplodeEvent's weekends field resolves to this type.
 */
package com.dalvinix.pair.model;

public class Weekends {
    private String background;
    private String movies;
    private String cookies;
    
    public String getBackground() {
        return background;
    }
    public String getMovies() {
        return movies;
    }
    public String getCookies() {
        return cookies;
    }
    public void setBackground(String background) {
        this.background = background;
    }
    public void setMovies(String movies) {
        this.movies = movies;
    }
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }
    
}
