package com.ixmevio.com179.util;

import com.ixmevio.suzhou.activity.SuZhouMainActivity;
import com.ixmevio.suzhou.activity.circle.AllCircleFra;
import com.ixmevio.suzhou.activity.circle.MyCircleFra;
import com.ixmevio.suzhou.activity.circle.SuzhouCircleSearchActivity;
import com.ixmevio.suzhou.activity.circle.SuzhouMyCircleActivity;
import com.ixmevio.suzhou.activity.circle.SuzhouSearchListActivity;
import com.ixmevio.suzhou.activity.circle.SuzhouTopicListFra;
import com.ixmevio.suzhou.activity.circle.SuzhouUserListFra;
import com.ixmevio.suzhou.activity.mine.MineFrg;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.mine.myorder.AllOrderFrg;
import com.ixmevio.suzhou.activity.mine.myorder.SuzhouMyOrderActivity;
import com.ixmevio.suzhou.activity.mine.myorder.ToEvaluateFrg;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubActionDetailDao;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubDetailDao;

import java.util.List;

/**
 * The live screens that other screens call back into, each set by the screen itself when it is
 * created, and the member lists handed to the player list screen.
 */
public class ActivityUtil {

	public static SuZhouMainActivity suZhouMainActivity;
	public static MineFrg mineFrg;
	public static AllCircleFra allCircleFra;
	public static MyCircleFra myCircleFra;
	public static SuzhouCircleSearchActivity suzhouCircleSearchActivity;
	public static SuzhouSearchListActivity suzhouSearchListActivity;
	public static SuzhouMyCircleActivity suzhouMyCircleActivity;
	public static SuzhouUserListFra suzhouUserListFra;
	public static SuzhouTopicListFra suzhouTopicListFra;
	public static SuzhouMyOrderActivity suzhouMyOrderActivity;
	public static SuzhouLoginActivity suzhouLoginActivity;
	public static ToEvaluateFrg toEvaluateFrg;
	public static AllOrderFrg allOrderFrg;

	/** Members of the club last opened. */
	public static List<TihuiClubDetailDao.UsersBean> users;
	/** Members of the club activity last opened. */
	public static List<TihuiClubActionDetailDao.UsersBean> actionusers;
}
