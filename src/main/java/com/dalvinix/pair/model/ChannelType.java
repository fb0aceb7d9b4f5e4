package com.dalvinix.pair.model;

/**
 * 频道类型
 */
public enum ChannelType {
    /**
     * The order of constants fixes their ordinal values.
     */
    NORMAL,         //默认类型
    MYCHANNEL,      //我的团
    MYFOLLOW,       //我喜欢的团
    RECOMMEND,      //推荐团
    NEWERTASK,      //新手任务团
    RECRUIT,        //招募
    FRESH,          //鲜事
    ADMIN_FRESH     //鲜事管理员
}
