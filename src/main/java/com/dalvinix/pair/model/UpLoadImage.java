/*
 * Pairs an image path with its tags; the constructor sets only pic, so tags stays null until
 * setTags is called.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.pair.Tag;

import java.util.List;

public class UpLoadImage {
    /** 图片地址 */
    private String pic;
    /** 标签 */
    private List<Tag> tags;
    
    public UpLoadImage(String pic) {
        super();
        this.pic = pic;
    }
    
    public String getPic() {
        return pic;
    }
    public List<Tag> getTags() {
        return tags;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
