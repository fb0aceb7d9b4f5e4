/*
 * Holds the lists for the label page, one list of strings per category: movies, sports, music,
 * books, travel, foods, hometown, occupation and personality. Every list is null until its setter
 * runs. Getters return the stored list itself and setters keep the list they are given, so changes
 * made through either show up in this object.
 */
package com.dalvinix.pair.model;

import java.util.ArrayList;

/**
 * 标签页所需数据
 */

public class LabelData {
    /**
     * No field is initialized, so callers must check for null before iterating.
     */
    private ArrayList<String> movies;
    private ArrayList<String> sports;
    private ArrayList<String> music;
    private ArrayList<String> books;
    private ArrayList<String> travel;
    private ArrayList<String> foods;
    private ArrayList<String> hometown;
    private ArrayList<String> occupation;
    private ArrayList<String> personality;

    /**
     * Returns the field directly, with no copy.
     */
    public ArrayList<String> getBooks() {
        return books;
    }

    public ArrayList<String> getFoods() {
        return foods;
    }

    public ArrayList<String> getHometown() {
        return hometown;
    }

    public ArrayList<String> getMovies() {
        return movies;
    }

    public ArrayList<String> getMusic() {
        return music;
    }

    public ArrayList<String> getOccupation() {
        return occupation;
    }

    public ArrayList<String> getPersonality() {
        return personality;
    }

    public ArrayList<String> getSports() {
        return sports;
    }

    public ArrayList<String> getTravel() {
        return travel;
    }

    public void setBooks(ArrayList<String> books) {
        this.books = books;
    }

    public void setFoods(ArrayList<String> foods) {
        this.foods = foods;
    }

    public void setHometown(ArrayList<String> hometown) {
        this.hometown = hometown;
    }

    public void setMovies(ArrayList<String> movies) {
        this.movies = movies;
    }

    public void setMusic(ArrayList<String> music) {
        this.music = music;
    }

    public void setOccupation(ArrayList<String> occupation) {
        this.occupation = occupation;
    }

    public void setPersonality(ArrayList<String> personality) {
        this.personality = personality;
    }

    public void setSports(ArrayList<String> sports) {
        this.sports = sports;
    }

    public void setTravel(ArrayList<String> travel) {
        this.travel = travel;
    }
}
