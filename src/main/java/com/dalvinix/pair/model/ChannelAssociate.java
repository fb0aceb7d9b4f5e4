/*
 * Carries a JSONData payload whose data entity groups channels into one official channel, a list
 * of followed channels and a list of hot ones. The entity is a plain holder with getters and
 * setters, and nothing here fills or checks the lists.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.pair.Channel;

import java.util.List;

public class ChannelAssociate extends JSONData<ChannelAssociate.DataEntity> {
    public static class DataEntity {
        private Channel official;
        private List<Channel> follows;
        private List<Channel> hots;

        public List<Channel> getFollows() {
            return follows;
        }

        public List<Channel> getHots() {
            return hots;
        }

        public Channel getOfficial() {
            return official;
        }

        public void setFollows(List<Channel> follows) {
            this.follows = follows;
        }

        public void setHots(List<Channel> hots) {
            this.hots = hots;
        }

        public void setOfficial(Channel official) {
            this.official = official;
        }
    }
}
