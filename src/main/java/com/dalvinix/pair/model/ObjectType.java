package com.dalvinix.pair.model;

/**
 * 对象类型
 */
public enum ObjectType {
    /**
     * The order of constants fixes their ordinal values.
     */
    USER,                       //用户的详细信息
    EVENT,                      //活动信息
    GROUP,                      //群信息
    POTLUCK,                    //卡片信息
    CHANNEL,                    //频道信息
    MOMENT,                     //鲜事信息
    USERS,                      //用户信息列表
    EVENTS,                     //活动列表 包括(即将开始、新建，已报名、已完成、)
    CHANNELS,                   //频道列表 包括(我发布的、我管理的、已加入的)
    MOMENTS,                    //鲜事列表
    LIKES,                      //点赞列表
    COMMENTS,                   //评论列表
    POTLUCKS,                   //卡片列表
    FRIENDS_MODULE,
    LABEL_MOMENTS,
    LABEL_TABLE_MOMENTS,
    CHANNEL_MOMENTS,            //频道鲜事列表
    CHANNEL_TABLE_MOMENTS,
    EXPLODE_CHANNEL,
    RECOMMEND_CHANNELS,         //推荐频道
    OBJECT_TYPE
}
