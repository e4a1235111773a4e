package app.util.member;

import android.content.Context;

import valneria.helper.MemberHelper;

/**
 * 會員等級
 */
public class MemberStatus {

    /** The top tier holds both subscriptions, PRO ("1") and MAGAZINE ("2"). */
    public static boolean isTopLevelMember(Context context) {
        return MemberHelper.hasSubscription(context, "1") && MemberHelper.hasSubscription(context, "2");
    }
}
