/*
 * Wraps a page of Business results with status, counts and an Error of code and message.
 */
package com.dalvinix.pair.model;

import java.util.List;

public class BusinessList {
    public String status;

    public int total_count;

    public int count;


    public class Error {
        public String errorCode;
        public String errorMessage;
    }

    public Error error;

    public List<Business> businesses;


}
