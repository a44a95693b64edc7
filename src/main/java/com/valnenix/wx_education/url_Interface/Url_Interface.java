/*
 * Constants holding the service's endpoint URLs, each built by appending a path to one shared base
 * address, plus a separate base for image files. Most end in "?", ready for query parameters to be
 * appended.
 */
package com.valnenix.wx_education.url_Interface;

public interface Url_Interface {
		//资讯Api
	   String START="http://app.newsportal.example/JYZiXunService/";
	   String TO_COMMENT=START+"system/comment.do?";//评论内容
	   String DEL_COMMENT=START+"/system/delComment?";//删除评论
	   String TO_COLLECTION = START+"system/clickCollection.do?";//点击收藏
	   String COMMENT_LIST = START+"system/informationComment.do?";///评论列表
	   String MY_COMMENT =START+"system/myComment?";///我的评论
	   String MY_COLLECTION=START+"system/myCollection?";///我的收藏
	   String SYSTEM=START+"/system/system?";
	   String SEARCH=START+"system/sousuo?";//搜索接口地址
	   String CHANLE=START+"system/lanmuList.do?";//栏目
	   String GET_NEWS=START+"system/informationList.do?";//获取新闻
	   String BANNER=START+"system/banner.do?";//轮播图
	   String DETAIL=START+"system/informationListXQ.do?";//新闻详情
	   String LOGIN=START+"system/loginYZ.do?";//登录
	   String GET_CODE=START+"system/TestGetCode.do?";//验证码
	   String REGISTER=START+"/system/enroll.do";//注册
	   String CHANGE_PWD=START+"/system/editPwd?";//修改密码
	   String CHANGE_PHONE=START+"/system/editTel?";//更换手机号
	   String CHANGE_USERINFO=START+"/system/editGeren?";//更换用户个人信息
	   String CHANGE_USERTEXT=START+"/system/xiugaiqianming?";//更换用户签名
	   String GET_USERINFO=START+"system/ObtainXinxi?";//获取用户个人信息
	   String OTHER_LOGIN=START+"/system/thirdParty.do?";//第三方登录
	   String BIND=START+"/system/bangdingjiebang?";//绑定/解绑
	   String FIRST=START+"/system/informationShouYe.do?";//首页数据
		//===消息Api
	   String MESSAGE=START+"system/Message?";//消息集合
	   String SYS_DETAIL=START+"/system/MessageXiang?";//消息详情
	   
	   /**
	    * Image base, independent of START, so changing START leaves image URLs unchanged.
	    */
	   String IMG="http://app.newsportal.example/FileManagerService/img/";
}
