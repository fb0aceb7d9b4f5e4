package com.dalvinix.pair.model;

/**
 * A phone-book entry. Two entries are equal when number and name both match, so a set keeps one
 * of each.
 */
public class Contact {
    private String number;
    private String name;

    public Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        Contact other = (Contact) o;
        return (number == null ? other.number == null : number.equals(other.number))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * (number == null ? 0 : number.hashCode()) + (name == null ? 0 : name.hashCode());
    }
}
