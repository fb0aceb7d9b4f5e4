/*
 * Holds the server's API action paths as public static strings, grouped by feature area: system
 * and login, user, potluck, wish, nearby, city codes, event, forum, contact, message, pair,
 * feedback, channel, tag, moment and IM. Each value has the form controller, slash, action, and is
 * relative; Utils.url puts Constant.INDEX_HOST in front of it to form the request address. The
 * section headings group paths by feature and not by controller: postback sits under feedback but
 * uses System, and explodeEvent sits under channel but uses Event.
 */
package com.dalvinix.core.utils;

/**
 * Has only static fields and no methods. The fields are not final, so any code may reassign a path
 * and every later reader sees the new value. For example, Utils.url(Api.userLevel) yields
 * INDEX_HOST followed by User/userLevel/.
 */
public class Api {

	// 登录与注册
	// 注册
	public static String register = "System/register/";
	// 短信验证
	public static String vcode = "System/vcode/";
	// 登录
	public static String login = "System/login/";
	// 登出
	public static String logout = "System/logout/";
	// 校验用户
	public static String verify = "System/verify/";
	// 重设密码
	public static String repassword = "System/repassword/";
	// 三方登陆
	public static String thirdlogin = "System/thirdpartylogin/";
	// 邀请码
	public static String invitestr = "System/invitestr/";
	// 反馈
	public static String feedback = "System/feedback/";
	// 团队
	public static String getteam = "System/team/";
	//三方检测
	public static String thirdcheck = "System/third/";
	// get法律条款
	public static String getLegal = "System/getLegal/";
	// 报错
	public static String sendError = "System/sendError/";
	// 是否可点评
	public static String dianpingAble = "System/dianpingAble/";
	// 绑定手机号
	public static String bindCellphone = "System/bindCellphone/";
	
	// 用户接口
	/** 保存个人信息 */
	public static String saveuser = "User/save/";
	/** 上传头像 */
	public static String saveavatar = "User/avatar/";
	/** 获取用户信息 */
	public static String userinfo = "User/userinfo/";
	/** 绑定推送 */
	public static String bindpush = "User/bind/";
	// 用户修改头像
	public static String modifyavatar = "User/modAvatar/";
	// 用户删除头像
	public static String delavatar = "User/delAvatar/";
	// 个人设置
	public static String usersetting = "User/setting/";
	// 上传设备token
	public static String deviceToken = "User/deviceToken/";
	// 获取OSS密钥
	public static String osstoken = "User/osstoken/";
	// 记录订阅消息
	public static String setSubscribe = "User/setSubscribe/";
	// 获取订阅消息
	public static String getSubscribe = "User/getSubscribe/";
	// 三方上传头像
	public static String thirdpartyAvatar = "User/thirdpartyAvatar/";
	// 获取用户点赞的信息
	public static String getUserLikesInfo = "User/getUserLikesInfo/";
	// 测试修改头像
	public static String testAvatar = "User/testAvatar/";
	// 提交用户大学
	public static String checkUniversity = "User/checkUniversity/";	
	// 申请头像认证
	public static String applyAvatarCheck = "User/applyAvatarCheck/";	
	// 更新gps信息
	public static String updateGps = "User/updateGps/";
	// 更新分组
	public static String updateGroup = "User/updateGroup/";
	// 用户等级
	public static String userLevel = "User/userLevel/";
	// 签到
	public static String dailyCheck = "User/dailyCheck/";
	// 获取用户总成绩
	public static String checkScore = "User/checkScore/";

	/****************** 约饭 ****************/
	// 发布约饭信息
	public static String publishPotluck = "Potluck/publish/";
	// 获取约饭详情
	public static String potluck = "Potluck/potluck/";
	// 约饭参与成员列表
	public static String potluckMembers = "Potluck/members/";
	// 约饭申请列表
	public static String potluckApplys = "Potluck/applys/";
	// 同城约饭饭局列表
	public static String cityPotlucks = "Potluck/cityPotlucks/";
	// 申请约饭
	public static String applyPotluck = "Potluck/apply/";
	// 取消申请约饭
	public static String cancelApplyPotluck = "Potluck/cancelApply/";
	// 接受某人申请成为该约饭参与者
	public static String acceptJoinPotluck = "Potluck/acceptJoin/";
	// 踢出某人被该约饭参与者
	public static String kickJoinPotluck = "Potluck/kickJoin/";
	// 参与者申请退出约饭
	public static String quitJoinPotluck = "Potluck/quitJoin/";
	// 取消约饭
	public static String cancelPotluck = "Potluck/cancelPotluck/";
	// 我发起和参与的约饭
	public static String userPotluck = "Potluck/userPotluck/";
	// 收藏约饭局
	public static String savePotluck = "Potluck/savePotluck/";
	
	/***************** 队员愿望 ******************/
	/** 发布仔队员愿望 */
	public static String savewish = "Wish/save/";
	/** 热门仔队员愿望 */
	public static String gethotwishs = "Wish/hot/";
	/** 截止时间仔队员愿望 */
	public static String gettime = "Wish/time/";
	/** 最新仔队员愿望 */
	public static String getnew = "Wish/newer/";
	/** 获得心思想图片 */
	public static String getwishpics = "Wish/wishpic/";
	/** 心思想状态 */
	public static String wishStatus = "Wish/status/";
	
	/***************** 周边 ******************/
	/** 周边用户 */
	public static String gpsusers = "Nearby/users/";
	/** 周边论坛  */
	public static String gpsforums = "Nearby/forums/";
	/** 找周边开局 */
	public static String events = "Nearby/events/";
	/** 周边搜索条件 */
	public static String nearbyConds = "Nearby/getConds/";
	/** 打开周边开关 */
	public static String openNearbySwitch = "Nearby/openSwitch/";
	/** 周边大学 */
	public static String nearbyUniversities = "Nearby/universities/";
	// 电影
	public static String getmovies = "Nearby/movies/";
	// 烹饪
	public static String getcookings = "Nearby/cookings/";
			
	/** 用户城市编码 */
	public static String cityinfo = "CityCode/getCityId/";
	/** 所有城市 */
	public static String allCities = "CityCode/getAllCities/";
	
	/****************** 开局  ***************/
	// 开局信息
	public static String eventinfo = "Event/eventinfo/";
	/** 开局论坛  */
	public static String eventforums = "Event/eventforums/";
	// 删除开局
	public static String delete = "Event/delete/";
	// 开局收藏
	public static String save = "Event/save/";
	// 发表评论
	public static String post = "Event/post/";
	// 发表论坛
	public static String forums = "Event/forums/";
	/** 广告 */
	public static String ad = "Event/ad/";
	// 参加开局
	public static String joinEvent = "Event/join/";
	// 取消参加开局
	public static String quitEvent = "Event/quit/";
	
	// 喜欢开局成员
	public static String likeEventUser = "Event/like/";
	// 不喜欢开局成员
	public static String dislikeEventUser = "Event/dislike/";
	
	// 开局用户列表
	public static String eventMembers = "Event/members/";
	// 未匹配用户列表
	public static String eventUsers = "Event/users/";
	// 取消开局配对
	public static String cancelEventPair = "Event/cancel/";
	// 是否投过票
	public static String eventStatus = "Event/status/";
	// 开局二维码
	public static String getEventQRCode = "Event/getQRCode/";
	// 扫描二维码，获取开局信息
	public static String eventQRDecode = "Event/qrDecode/";
	// 开局是否加入
	public static String eventCheckJoin = "Event/checkJoin/";
	// 更多校园条件
	public static String eventMoreConds = "Event/getMoreConds/";
	// 分享开局
	public static String eventShare = "Event/share/";
	// 校园条件
	public static String eventConds = "Event/getConds/";
	//"打开校园大小"
	public static String openEventSwitch = "Event/openSwitch/";
	//"大学列表"
	public static String eventUniversities = "Event/universities/";
	
	/****************** 论坛 ****************/
	/** 发表论坛 */
	public static String postforum = "Forum/post/";
	/** 保存论坛设置 */
	public static String saveforum = "Forum/save/";
	/** 论坛信息 */
	public static String foruminfo = "Forum/foruminfo/";
	/** 论坛设置 */
	public static String forumsetting = "Forum/setting/";
	/** 加入论坛 */
	public static String joinforum = "Forum/join/";
	/** 加入论坛，无需验证 */
	public static String joinaccept = "Forum/accept/";
	/** 退出论坛 */
	public static String quitforum = "Forum/quit/";
	/** 论坛成员 */
	public static String forummembers = "Forum/members/";
	/** 删除论坛 */
	public static String deleteforum = "Forum/delete/";
	/** 邀请好友加入论坛 */
	public static String foruminvite = "Forum/invite/";
	/** 踢好友出论坛 */
	public static String forumkick = "Forum/kick/";
	/** 论坛成员id列表 */
	public static String forummemberids = "Forum/memberIds/";
	/** 论坛分享 */
	public static String forumShare = "Forum/share/";
	/** 取消申请 */
	public static String unApply = "Forum/unapply/";
	
	/***************** 社交 ********************/
	/** 关注 */
	public static String dofollow = "Contact/dofollow/";
	/** 取消关注 */
	public static String unfollow = "Contact/unfollow/";
	/** 关注者 */
	public static String myfollows = "Contact/follows/";
	/** 粉丝 */
	public static String myfans = "Contact/fans/";
	/** 好友 */
	public static String myfriends = "Contact/friends/";
	/** 话题 */
	public static String myforums = "Contact/forums/";
	/** 搜索 */
	public static String search = "Contact/search/";
	/** 手机好友  */
	public static String phonebook = "Contact/phonebook/";
	/** 上传通讯录  */
	public static String updatePhonebook = "Contact/updatePhonebook/";
	/** 第三方好友 */
	public static String thirdfriends = "Contact/thirdfriends/";
	/** 邀请 */
	public static String invitefriends = "Contact/invite/";
	/** 解绑 */
	public static String unbind = "Contact/unbind/";
	/** 共同话题 */
	public static String bisforums = "Contact/bisforums/";
	/** 共同的好友 */
	public static String bisfriends = "Contact/bisfriends/";
	/** 群组列表 */
	public static String groups = "Contact/groups/";
	/** 群组用户 */
	public static String groupusers = "Contact/groupusers/";
	/** 个人开局 */
	public static String selfevents = "Contact/events/";
	/** bi双向好友*/
	public static String pairFriends = "Contact/pairFriends/";
	/** 取消好友*/
	public static String cancelFriends = "Contact/cancelFriends/";
	/** 屏蔽用户*/
	public static String blockUser = "Contact/blockUser/";
	
	/***************** 语音，图片，地址 *********************/
	/** 发送文件消息 */
	public static String filemessage = "Message/upload/";
	/** 版本及服务器地址 */
	public static String xmppserver = "Message/server/";
	/** 消息日志 */
	public static String msgLogger = "Message/msgLogger/";
	
	/****************** 配对接口*******************/
	/** 喜欢一个人 **/
	public static String likePairUser = "Pair/like/";
	/** 不喜欢一个人 **/
	public static String dislikePairUser = "Pair/dislike/";
	/** 取消配对 **/
	public static String cancelPair = "Pair/cancel/";
	/** 我的配对 **/
	public static String myPair = "Pair/my/";
	/** 退出配对 **/
	public static String quitPair = "Pair/quit/";
	/** 单向抽取 **/
	public static String explodeTo = "Pair/explodeTo/";
	/** 获取默认icon **/
	public static String eventModule = "Pair/eventmodule/";
	
	/****************** 吐槽反馈 *******************/
	/**	提交反馈 */
	public static String postFeedback = "Feedback/post/";
	/** 获取反馈 */
	public static String getFeedback = "Feedback/info/";
	/** 针对反馈回复 */
	public static String replyFeedback = "Feedback/reply/";
	/** 发送验证码 */
	public static String postback = "System/postback/";
	
	/****************** 频道 ***********************/
	/** 创建频道 **/
	public static String creatChannel = "Channel/creatchannel/";
	/** 编辑频道 **/
	public static String editChannel = "Channel/editchannel/";
	/** 频道信息 ***/
	public static String channel = "Channel/channel/";
	/** 关注频道 **/
	public static String followChannel = "Channel/follow/";
	/** 取消关注频道 **/
	public static String unFollowChannel = "Channel/unfollow/";
	/** 获取分类 **/
	public static String classifiesChannel = "Channel/classifies/";
	/** 搜索频道 **/
	public static String searchChannel = "Channel/search/";
	/** 分类频道列表 **/
	public static String classifyChannel = "Channel/classify/";
	/** 关注频道用户列表 **/
	public static String channelFollowers = "Channel/followers/";
	/** 我的频道 **/
	public static String myChannels = "Channel/myChannels/";
	/** 频道列表 **/
	public static String channels = "Channel/channels/";
	/** 频道是否可创建  **/
	public static String checkCreat = "Channel/checkCreat/";
	/** 频道分类是否可用  **/
	public static String checkSubject = "Channel/checksubject/";
	
	/** 联系人相关频道  **/
	public static String associateSearch = "Channel/associateSearch/";
	/** 频道招人  **/
	public static String recruitChannel = "Channel/recruit/";
	/** 热门搜索频道  **/
	public static String hotSearchChannel = "Channel/hotSearch/";
	/** 创建频道二维码  **/
	public static String getChannelQRCode = "Channel/getQRCode/";
	/** 最新频道  **/
	public static String newFreshChannel = "Channel/new_fresh/";
	/** 发现页  **/
	public static String channelNewIndex = "Channel/newIndex230/";
	/** 推荐频道 **/
	public static String channelNewRecommend = "Channel/new_recommend/";
	/** 频道屏蔽用户  **/
	public static String channelBlockUser = "Channel/blockUser/";
	/** 是否被频道屏蔽  **/
	public static String isBlockedByChannel = "Channel/isBlocked/";
	/** 频道更新 **/
	public static String channelsUpdate = "Channel/channelsUpdate/";
	/** 顶部导航频道 **/
	public static String channelCategoryRecommend = "Channel/categoryRecommend/";
	
	/** 单向抽取频道  **/
	public static String explodeChannel = "Channel/explodeChannel/";
	/** 发布频道公告  **/
	public static String publishAnnounce = "Channel/publishAnnounce/";
	/** 检测频道是否推送 公告  **/
	public static String checkChannelPush = "Channel/checkChannelPush/";
	/** 结束频道公告  **/
	public static String endAnnounce = "Channel/endAnnounce/";
	/** 分享开局到频道  **/
	public static String shareEventToChannel = "Channel/shareEventToChannel/";
	/** 取消频道分享  **/
	public static String delChannelShare = "Channel/delChannelShare/";
	/** 频道开局列表  **/
	public static String channelEvents = "Channel/channelEvents/";
	/** 单向抽取最新频道  **/
	public static String explodeChannelFresh = "Channel/explodeFresh/";
	/** 单向抽取最新开局  **/
	public static String explodeEvent = "Event/explodeEvent/";
	
	/****************** 标签接口*******************/
	/** 搜索标签 **/
	public static String tagSearch = "Tag/search/";
	/** 获取我的标签 **/
	public static String usertags = "Tag/usertags/";
	/** 获取热门标签 **/
	public static String hotTags = "Tag/hottags/";
	
	/****************** 约会接口*******************/
	/** 频道排行 **/
	public static String channelRankList = "Moment/channelRankList/";
	/** 发布约会 **/
	public static String publishMoment = "Moment/publish/";
	/** 删除约会 **/
	public static String deleteMoment = "Moment/delete/";
	/** 获取约会信息 **/
	public static String moment = "Moment/moment/";
	/** 获取约会列表 **/
	public static String moments = "Moment/moments/";
	/** 约会点赞 **/
	public static String likeMoment = "Moment/like/";
	/** 获取点赞列表 **/
	public static String momentLikes = "Moment/likes/";
	/** 约会取消赞 **/
	public static String dislikeMoment = "Moment/dislike/";
	/** 获取评论列表 **/
	public static String momentComments = "Moment/comments/";
	/**约会评论**/
	public static String momentComment = "Moment/comment/";
	/**删除约会评论**/
	public static String deleteComment = "Moment/deletecomment/";
	/**获取我的评论**/
	public static String myComments = "Moment/mycomments/";
	/**获取我的点赞**/
	public static String myLikes = "Moment/mylikes/";
	/**获取标签文章**/
	public static String tagMoment = "Moment/tagmoment/";
	/**关注用户 约会**/
	public static String followUserMoment = "Moment/userFollow/";
	/**关注多个用户 约会**/
	public static String followUsersMoment = "Moment/usersFollow/";
	/**取消关注用户 约会**/
	public static String unfollowUserMoment = "Moment/userUnfollow/";
	/**分享约会的搜索链接**/
	public static String getSearchLink = "Moment/getSearchLink/";
	/**约会大神**/
	public static String masterRecommend = "Moment/masterRecommend/";
	/**收藏**/
	public static String momentfavorite = "Moment/favorite/";
	/**取消收藏**/
	public static String momentDelFavorite = "Moment/delFavorite/";
	/**我的收藏**/
	public static String momentMyFavorite = "Moment/myFavorite/";
	/**用户粉丝**/
	public static String momentUserFans = "Moment/userFans/";
	/**用户关注人**/
	public static String momentUserFollows = "Moment/userFollows/";
	
	/**频道模糊搜索**/
	public static String channelAssociate = "Channel/associate/";
	/**超管拉黑**/
	public static String channelSuperBlock = "Channel/superBlock/";
	
	/*************IM相关   *****************/    
	/**获取IM用户token**/                                           
	public static String getImToken = "Im/getToken/";
	/**创建群组**/                                           
	public static String creatGroup = "Im/creatGroup";
	/**群加人**/                                           
	public static String joinGroup = "Im/joinGroup/";
}
