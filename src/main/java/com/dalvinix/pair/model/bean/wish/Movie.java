package com.dalvinix.pair.model.bean.wish;

/**
 * A film of the movie wish list. playing is 0 for a film not yet showing, which then has its
 * release time (commingTime, in seconds); rating average and max are numbers sent as text.
 */
public class Movie {
	private String title;
	private String mobile_url;
	private int playing;
	private long commingTime;
	private Rating rating;
	private Images images;

	public long getCommingTime() {
		return commingTime;
	}

	public Images getImages() {
		return images;
	}

	public String getMobile_url() {
		return mobile_url;
	}

	public int getPlaying() {
		return playing;
	}

	public Rating getRating() {
		return rating;
	}

	public String getTitle() {
		return title;
	}

	public static class Rating {
		private String average;
		private String max;

		public String getAverage() {
			return average;
		}

		public String getMax() {
			return max;
		}
	}

	public static class Images {
		private String large;

		public String getLarge() {
			return large;
		}
	}
}
