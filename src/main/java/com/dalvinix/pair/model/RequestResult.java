/*
 * Collects several response shapes as nested classes. Each data class stores private fields behind
 * plain getters and setters with no checks, and most have a companion *List class that extends
 * JSONData with that data class as its type argument. The links between them are these: Explode
 * holds a Launch, ExplodeEvent holds Event lists and a Weekends, WeekendAndModule holds two Module
 * objects and its own Weekends of pictures and Users, and CategoryChannel holds Channel objects.
 * Status, Launch, Explode, ExplodeEvent, Score and their lists are inner classes, so creating one
 * needs an enclosing RequestResult instance. WeekendAndModule, CategoryChannel, Link and their
 * lists are static.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;

import java.util.List;

public class RequestResult {

    /**
     * StatusList and the other *List classes add no members; each only fixes JSONData's type
     * argument to its element class.
     */
    public class StatusList extends JSONData<Status> {
    }
    public class Status {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Inner class of three strings; Explode.getActivity returns this type, not a String.
     */
    public class Launch {
        private String activity;
        private String content;
        private String activityId;

        public String getActivity() {
            return activity;
        }

        public String getContent() {
            return content;
        }

        public String getActivityId() {
            return activityId;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }
    }

    public class ExplodeList extends JSONData<Explode> {

    }

    /**
     * Nests a Launch as its activity; the int and long fields stay 0 when never set.
     */
    public class Explode {
        private Launch activity;
        private int available;
        private long time;
        private int total;

        public Launch getActivity() {
            return activity;
        }

        public int getAvailable() {
            return available;
        }

        public long getTime() {
            return time;
        }

        public int getTotal() {
            return total;
        }

        public void setActivity(Launch activity) {
            this.activity = activity;
        }

        public void setAvailable(int available) {
            this.available = available;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    public class ExplodeEventList extends JSONData<ExplodeEvent> {
    }

    public class ExplodeEvent {
        private List<Event> hots;
        private List<Event> recommend;
        /**
         * This is the Weekends type nested in WeekendAndModule, not com.dalvinix.pair.model.Weekends.
         */
        private Weekends weekends;

        public List<Event> getHots() {
            return hots;
        }

        public List<Event> getRecommend() {
            return recommend;
        }

        /**
         * Weekends here resolves to the top-level class in this package (background, movies,
         * cookies). WeekendAndModule's nested Weekends is not in scope inside ExplodeEvent.
         */
        public Weekends getWeekends() {
            return weekends;
        }

        public void setHots(List<Event> hots) {
            this.hots = hots;
        }

        public void setRecommend(List<Event> recommend) {
            this.recommend = recommend;
        }

        public void setWeekends(Weekends weekends) {
            this.weekends = weekends;
        }
    }

    public static class WeekendAndModuleList extends JSONData<WeekendAndModule> {
    }

    /**
     * Being static, it can be created without a RequestResult. Its Module and Weekends are inner
     * classes, though, and each needs a WeekendAndModule instance to be created.
     */
    public static class WeekendAndModule {
        private Module eventModule;
        private Module potluckModule;
        /**
         * Inside this class the simple name Weekends resolves to the nested type below (pics,
         * users), which shadows the top-level Weekends.
         */
        private Weekends weekends;

        public Module getEventModule() {
            return eventModule;
        }

        public Module getPotluckModule() {
            return potluckModule;
        }

        public Weekends getWeekends() {
            return weekends;
        }

        public void setEventModule(Module eventModule) {
            this.eventModule = eventModule;
        }

        public void setPotluckModule(Module potluckModule) {
            this.potluckModule = potluckModule;
        }

        public void setWeekends(Weekends weekends) {
            this.weekends = weekends;
        }

        /**
         * Two instances serve as eventModule and potluckModule; each carries only a background
         * string and a title string.
         */
        public class Module {
            private String background;
            private String title;

            public String getBackground() {
                return background;
            }

            public String getTitle() {
                return title;
            }

            public void setBackground(String background) {
                this.background = background;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * Holds picture strings and User objects in two separate lists; nothing ties the size of
         * one list to the other.
         */
        public class Weekends {
            private List<String> pics;
            private List<User> users;

            public List<String> getPics() {
                return pics;
            }

            public List<User> getUsers() {
                return users;
            }

            public void setPics(List<String> pics) {
                this.pics = pics;
            }

            public void setUsers(List<User> users) {
                this.users = users;
            }
        }
    }

    public static class CategoryChannelList extends JSONData<CategoryChannel> {

    }

    /**
     * Groups Channel objects under the cate_category and cate_category_name strings. Its accessors
     * keep the underscored field names, and the hasmore flag is read through isHasmore.
     */
    public static class CategoryChannel {
        private String cate_category;
        private String cate_category_name;
        private List<Channel> channels;
        private boolean hasmore;

        public String getCate_category() {
            return cate_category;
        }

        public String getCate_category_name() {
            return cate_category_name;
        }

        public List<Channel> getChannels() {
            return channels;
        }

        public boolean isHasmore() {
            return hasmore;
        }

        public void setCate_category(String cate_category) {
            this.cate_category = cate_category;
        }

        public void setCate_category_name(String cate_category_name) {
            this.cate_category_name = cate_category_name;
        }

        public void setChannels(List<Channel> channels) {
            this.channels = channels;
        }

        public void setHasmore(boolean hasmore) {
            this.hasmore = hasmore;
        }
    }

    public static class LinkList extends JSONData<Link> {
    }

    /**
     * Static wrapper around one link string, usable without an enclosing RequestResult.
     */
    public static class Link {
        private String link;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    public class ScoreList extends JSONData<Score> {
    }

    /**
     * Inner class holding a message and two ints; the ints stay 0 when never set.
     */
    public class Score {
        private String msg;
        private int continueDays;
        private int score;
        public int getContinueDays() {
            return continueDays;
        }
        public String getMsg() {
            return msg;
        }
        public int getScore() {
            return score;
        }
        public void setContinueDays(int continueDays) {
            this.continueDays = continueDays;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
        public void setScore(int score) {
            this.score = score;
        }
    }

}
