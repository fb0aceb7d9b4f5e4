package com.dalvinix.pair.model;

/**
 * A shop item linked to a moment image (e.g. a Taobao item: type "item" and its id). Two links
 * are equal when type and business id match.
 */
public class LinkItem {
    private String business_id;
    private String title;
    private String type;

    public String getBusiness_id() {
        return business_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LinkItem)) return false;
        LinkItem other = (LinkItem) o;
        return (type == null ? other.type == null : type.equals(other.type))
                && (business_id == null ? other.business_id == null : business_id.equals(other.business_id));
    }

    @Override
    public int hashCode() {
        return 31 * (type == null ? 0 : type.hashCode()) + (business_id == null ? 0 : business_id.hashCode());
    }
}
