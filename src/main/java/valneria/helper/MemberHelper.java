package valneria.helper;

import android.content.Context;

import com.google.gson.Gson;

import app.util.member.MemberStatus;
import app.model.SubscribeData;
import app.common.AppUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员:功能相关
 */
public class MemberHelper {
    // 是否开启会员功能
    public static boolean isMemberFeatureEnabled(Context context) {
        // Always false as written, so callers gating on it never enable the member feature.
        boolean result = false;
        return result;
    }

    private static final String MEMBER_SUBSCRIBE_DATA = "SubscribeDatas";

    public static void clearSubscribeData(Context context) {
        AppUtils.putString(context, MEMBER_SUBSCRIBE_DATA, "");
    }

    /**
     * Stores only the "serials" array, and only when statusCode is 200. Any other code, malformed
     * JSON or a missing array returns false and keeps what was stored before.
     */
    public static boolean saveSubscribeData(Context context, String srcObj) {
        try {
            JSONObject subscribeDatas = new JSONObject(srcObj);
            if (subscribeDatas.getInt("statusCode") == 200) {
                JSONArray datas = subscribeDatas.getJSONArray("serials");
                if (datas != null) {
                    AppUtils.putString(context, MEMBER_SUBSCRIBE_DATA, datas.toString());
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMember(Context context) {
        boolean hasSubscription = false;
        // A top-level member counts as a member even with no stored subscriptions.
        if (MemberStatus.isTopLevelMember(context)) {
            hasSubscription = true;
        } else {
            // Serial "1" is the same id that getExpiryDate uses for PRO.
            hasSubscription = hasSubscription(context, "1");
        }
        return hasSubscription;
    }

    public static boolean isPro(Context context) {
        return hasSubscription(context, "1");
    }

    public static boolean hasSubscription(Context context, String serialId)
    {
        try
        {
            SubscribeData[] datas = getSubscribeDatas(context);
            if (datas == null || datas.length <= 0)
                return false;
            for (SubscribeData data : datas)
            {
                // A stored entry with a null serialId throws here, so the search ends with false
                // even if a later entry matches.
                if (data.serialId.equalsIgnoreCase(serialId))
                {
                    return true;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null both when nothing is stored (including after clearSubscribeData) and when
     * parsing fails, so callers must check for null.
     */
    public static SubscribeData[] getSubscribeDatas(Context context)
    {
        try
        {
            Gson gson = new Gson();
            String datas = AppUtils.getString(context, MEMBER_SUBSCRIBE_DATA, "");
            if (!AppUtils.isEmpty(datas))
            {
                return gson.fromJson(datas, SubscribeData[].class);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            AppUtils.logError(context, e.getMessage());
        }
        return null;
    }

    /**
     * 获取会員等級顯示字符
     */
    public static String getMemberLevel(Context context) {
        String memberLevel = "0";
        // Top level ("2") outranks pro ("1"); everyone else gets "0".
        if (MemberStatus.isTopLevelMember(context)) {
            memberLevel = "2";
        } else if (isPro(context)) {
            memberLevel = "1";
        }
        return memberLevel;
    }

    /**
     * 获取到期时间
     */
    public static String getExpiryDate(Context context,
                                       MemberPermissionMode mode) {
        try {
            String serialId = null;
            // A null mode throws here and the method returns null.
            switch (mode) {
                case MAGAZINE:
                    serialId = "2";
                    break;

                case PRO:
                    serialId = "1";
                    break;
                default:
                    break;
            }

            SubscribeData[] datas = getSubscribeDatas(context);
            if (datas != null && datas.length > 0) {
                for (SubscribeData data : datas) {
                    // With an unmapped mode, serialId stays null and nothing matches, so the
                    // result is null.
                    if (data.serialId.equalsIgnoreCase(serialId)
                            && data.expireTime != null) {
                        // expireTime is in seconds: "1700000000" becomes 1700000000000 ms. A
                        // non-numeric value throws, and the method returns null.
                        Timestamp timestamp = new Timestamp(
                                Long.valueOf(data.expireTime) * 1000L);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(timestamp);
                        // Formats in the device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
                        return sdf.format(calendar.getTime());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public enum MemberPermissionMode {
        MAGAZINE, PRO
    }
}
