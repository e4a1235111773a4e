package valneria.helper.badge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.util.badge.BadgeCount;
import app.common.AppUtils;

import org.json.JSONObject;

/**
 * 上架/成就系统
 */
public class NewBadgeManager
{
    public static final String KEY_BADGE_MARKET = "key_market";
    public static final String KEY_BADGE_PAY_CENTER = "key_pay_center";
    public static final String KEY_BADGE_ACHIEVEMENT = "key_achievement";
    public static final String KEY_BADGE_NEWS = "key_news";

    public static final String KEY_NATIVE_BADGE_BARCODE = "key_native_badge_barcode";
    public static final String KEY_NATIVE_BADGE_SETTING = "key_native_badge_setting";


    public enum NewBadgeMode
    {
        Market, PayCenter, Achievement, News;
    }

    public enum NewBadgeNativeMode
    {
        Barcode, Setting;
    }


    public static void updateBadgesFromJson(Context context, JsonObject json)
    {
        try
        {
            // statusCode is compared as text, so it must be present as the string "200".
            String statusCode = json.get("statusCode").getAsString();
            if (statusCode.equalsIgnoreCase("200"))
            {
                // Sections merge in order: market, pay_center, achievement, news. A missing
                // section throws and skips the rest, but sections already merged stay saved.
                JsonObject result = json.get("market").getAsJsonObject();
                NewBadgeManager.mergeBadgeFromJson(context, result, NewBadgeMode.Market);
                result = json.get("pay_center").getAsJsonObject();
                NewBadgeManager.mergeBadgeFromJson(context, result, NewBadgeMode.PayCenter);
                result = json.get("achievement").getAsJsonObject();
                NewBadgeManager.mergeBadgeFromJson(context, result, NewBadgeMode.Achievement);
                result = json.get("news").getAsJsonObject();
                NewBadgeManager.mergeBadgeFromJson(context, result, NewBadgeMode.News);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static int getBadgeCount(Context context, NewBadgeMode mode)
    {
        BadgeCount badge = NewBadgeManager.getBadgeState(context, mode);
        // Clamped so a read count above the total never shows as a negative badge.
        int num = badge.totalCount - badge.readCount;
        return (num < 0) ? 0 : num;
    }

    public static int getNativeBadgeCount(Context context, NewBadgeNativeMode mode)
    {
        BadgeCount badge = NewBadgeManager.getNativeBadgeState(context, mode);
        int num = badge.totalCount - badge.readCount;
        return num;
    }

    public static String getNativeBadgeKey(Context context, NewBadgeNativeMode mode)
    {
        String key = null;
        switch (mode)
        {
            case Barcode:
                key = KEY_NATIVE_BADGE_BARCODE;
                break;
            case Setting:
                key = KEY_NATIVE_BADGE_SETTING;
                break;
            default:
                break;
        }
        return key;
    }

    public static String getBadgeKey(Context context, NewBadgeMode mode)
    {
        String key = null;
        switch (mode)
        {
            case Market:
                key = KEY_BADGE_MARKET;
                break;
            case PayCenter:
                key = KEY_BADGE_PAY_CENTER;
                break;
            case Achievement:
                key = KEY_BADGE_ACHIEVEMENT;
                break;
            case News:
                key = KEY_BADGE_NEWS;
                break;
            default:
                break;
        }
        return key;
    }

    public static BadgeCount getNativeBadgeState(Context context, NewBadgeNativeMode mode)
    {
        String key = getNativeBadgeKey(context, mode);
        Gson gson = new Gson();
        String result = AppUtils.getString(context, key, "");
        // The first read of a native badge saves a seeded state, so later calls find stored data.
        BadgeCount badge;

        if (TextUtils.isEmpty(result))
        {
            // Native badges start with one unread item
            badge = new BadgeCount();
            switch (mode)
            {
                case Barcode:
                    badge.totalCount = 1;
                    badge.readCount = 0;
                    break;
                case Setting:
                    badge.totalCount = 1;
                    badge.readCount = 0;
                    break;
                default:
                    break;
            }
            String datas = gson.toJson(badge);
            AppUtils.putString(context, key, datas);
            return badge;
        }
        else
        {
            badge = gson.fromJson(result.toString(), BadgeCount.class);
        }

        return badge;
    }


    public static BadgeCount getBadgeState(Context context, NewBadgeMode mode)
    {
        String key = getBadgeKey(context, mode);
        Gson gson = new Gson();
        String result = AppUtils.getString(context, key, "");
        BadgeCount badge;
        // Unlike native badges, nothing is saved here, so an absent key stays absent.
        if (TextUtils.isEmpty(result))
        {
            badge = new BadgeCount();
        }
        else
        {
            badge = gson.fromJson(result.toString(), BadgeCount.class);
        }
        return badge;
    }


    /**
     * Only Market and Achievement count toward the left menu. Each count is clamped at zero, so
     * a read count above its total takes nothing off the other.
     */
    public static int getLeftMenuBadgeCount(Context context)
    {
        int num = 0;
        BadgeCount badge = NewBadgeManager.getBadgeState(context, NewBadgeMode.Market);
        int num1 = Math.max(0, badge.totalCount - badge.readCount);
        BadgeCount badge2 = NewBadgeManager.getBadgeState(context, NewBadgeMode.Achievement);
        int num2 = Math.max(0, badge2.totalCount - badge2.readCount);
        Log.v("Badge", "LeftMenu Count : " + num1 + num2);
        num = num1 + num2;
        return (num < 0) ? 0 : num;
    }


    public static void markNativeBadgeRead(Context context, NewBadgeNativeMode mode)
    {
        Gson gson = new Gson();
        String key = getNativeBadgeKey(context, mode);
        String result = AppUtils.getString(context, key, "");
        // Nothing to mark when no state is stored yet.
        if (TextUtils.isEmpty(result))
        {
            return;
        }
        BadgeCount badge = gson.fromJson(result.toString(), BadgeCount.class);
        // Marking read sets readCount equal to totalCount, which clears the badge.
        badge.readCount = badge.totalCount;
        try
        {
            // Converted to a JSONObject because mergeNativeBadgeFromJson takes that type.
            String badgeJson = gson.toJson(badge);
            JSONObject json = new JSONObject(badgeJson);
            NewBadgeManager.mergeNativeBadgeFromJson(context, json, mode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void markBadgeRead(Context context, NewBadgeMode mode)
    {
        Gson gson = new Gson();
        String key = getBadgeKey(context, mode);
        String result = AppUtils.getString(context, key, "");
        if (TextUtils.isEmpty(result))
        {
            return;
        }
        BadgeCount badge = gson.fromJson(result.toString(), BadgeCount.class);
        badge.readCount = badge.totalCount;
        try
        {
            String badgeJson = gson.toJson(badge);
            JsonObject json = gson.fromJson(badgeJson, JsonObject.class);
            NewBadgeManager.mergeBadgeFromJson(context, json, mode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Stores the new badge state, keeping the higher read count already saved
    public static void mergeBadgeFromJson(Context context, JsonObject json, NewBadgeMode mode)
    {
        String key = getBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeCount dstBadge = gson.fromJson(json.toString(), BadgeCount.class);
        BadgeCount srcBadge = NewBadgeManager.getBadgeState(context, mode);
        int readCount = srcBadge.readCount;
        if (readCount > dstBadge.readCount)
        {
            dstBadge.readCount = readCount;
        }
        String datas = gson.toJson(dstBadge);
        AppUtils.putString(context, key, datas);
    }

    public static void mergeNativeBadgeFromJson(Context context, JSONObject json, NewBadgeNativeMode mode)
    {
        String key = getNativeBadgeKey(context, mode);
        Gson gson = new Gson();
        BadgeCount dstBadge = gson.fromJson(json.toString(), BadgeCount.class);
        // Reading the stored state may first seed it with one unread item, so a brand-new native
        // key starts from that state.
        BadgeCount srcBadge = NewBadgeManager.getNativeBadgeState(context, mode);
        int readCount = srcBadge.readCount;
        if (readCount > dstBadge.readCount)
        {
            dstBadge.readCount = readCount;
        }
        String datas = gson.toJson(dstBadge);
        AppUtils.putString(context, key, datas);
    }


}
