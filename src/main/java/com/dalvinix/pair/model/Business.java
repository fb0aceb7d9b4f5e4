/*
 * Holds one business listing as plain public fields with no logic: address, ratings, price,
 * location, coupon and deal data, photos and review links. Deal nests inside as a small record of
 * description, id and url. The deals field holds a list of them.
 */
package com.dalvinix.pair.model;

import java.util.List;

public class Business {
    public String address;
    public float avg_rating;
    public int avg_price;
    public String business_url;
    public int business_id;
    public List<String> categories;
    public String city;
    public int distance;
    public int deal_count;
    public int has_coupon;
    public int has_deal;
    public String telephone;
    public String name;
    public int  has_online_reservation;
    public float latitude;
    public float longitude;
    public String online_reservation_url;
    public List<Deal> deals;
    public List<String> regions;
    public int photo_count;
    public String rating_img_url;
    public String rating_s_img_url;
    public String photo_url;
    public String s_photo_url;

    public int review_count;
    public String review_list_url;

    public String branch_name;

    public int coupon_id;
    public String coupon_url;
    public String coupon_description;


    public int decoration_grade;
    public int product_grade;
    public int service_grade;

    public float decoration_score;
    public float product_score;
    public float service_score;

    public String photo_list_url;



    /**
     * Static nested, so a Deal can exist without an enclosing Business.
     */
    public static class Deal {
        public String description;
        public String id;
        public String url;
    }
}
