/*
 * Data holder for tag lists by category, each a String array.
 */
package com.dalvinix.core.model.common;

/**
 *
 * 标签
 * 
 */
public class Tags implements Cloneable {

	private String[] book;
	private String[] foods;
	private String[] movie;
	private String[] music;
	private String[] personal;
	private String[] sport;
	private String[] travel;

	/**
	 * Calls Object.clone unchanged, so the copy is shallow and shares the same arrays; changing an
	 * element through one object shows in the other. Because it stays protected, only this package
	 * and subclasses can call it.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String[] getBook() {
		return book;
	}

	public String[] getFoods() {
		return foods;
	}

	public String[] getMovie() {
		return movie;
	}

	public String[] getMusic() {
		return music;
	}

	public String[] getPersonal() {
		return personal;
	}

	public String[] getSport() {
		return sport;
	}

	public String[] getTravel() {
		return travel;
	}

	public void setBook(String book[]) {
		this.book = book;
	}

	public void setFoods(String foods[]) {
		this.foods = foods;
	}

	public void setMovie(String movie[]) {
		this.movie = movie;
	}

	public void setMusic(String music[]) {
		this.music = music;
	}

	public void setPersonal(String personal[]) {
		this.personal = personal;
	}

	public void setSport(String sport[]) {
		this.sport = sport;
	}

	public void setTravel(String travel[]) {
		this.travel = travel;
	}
}
