/*
 * News item model that also parses its own creation timestamp and sorts items newest first. The
 * raw createdDate text is parsed lazily by getSimpleTime, getStartTimeByLong or compareTo, each
 * picking a date pattern from the category field, and the epoch milliseconds are cached in
 * iCreatedDate, where -1 means not parsed yet. The parsing time zone is a static shared by every
 * instance, so calling setTimeZone on one item changes every later parse. Identity uses newsIdStr
 * when both sides have one and falls back to object identity otherwise.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class News implements Serializable, Comparable<News> {
    private static final long serialVersionUID = 1L;
    public String newsIdStr;
    /**
     * Stays -1 when an object is built with the no-argument constructor or the four-argument
     * constructor.
     */
    public long newsId = -1;
    public String createdDate;

    /**
     * These values are compared against category to choose the timestamp pattern; GOOGLE_PLUS and
     * any other value take the ISO pattern with milliseconds.
     */
    public static final int GOOGLE_PLUS = 0;
    public static final int TWITTER = 1;
    public static final int FACEBOOK = 2;

    public String content;
    public String thumbnail;
    public String newsDetailUrl;
    public String title;

    public int category;
    public String categoryName;
    public String lang;

    public int commentCount;
    public int shareCount;
    public int likeCount;

    public String summary;
    public String imgAlt;
    public String detailImg;
    /**
     * Cached parse result in epoch milliseconds. A failed parse in getSimpleTime or
     * getStartTimeByLong leaves it at -1, so the next call retries, but compareTo stores the 0
     * that getStartTimeByLong returns on failure.
     */
    private long iCreatedDate = -1;
    /**
     * Static, so one zone serves all News objects; it is set to UTC on the first parse if nothing
     * was set before.
     */
    private static TimeZone mTimeZone;

    public News() {
    }

    public News(int newsId, String createdDate, String content, String thumbnail, String newsDetailUrl, String title,
                String categoryName, int category, String lang) {
        this.newsId = newsId;
        this.createdDate = createdDate;
        this.content = content;
        this.thumbnail = thumbnail;
        this.newsDetailUrl = newsDetailUrl;
        this.title = title;
        this.categoryName = categoryName;
        this.category = category;
        this.lang = lang;
    }

    /**
     * Leaves category at 0 and createdDate null; a null createdDate ends in a null date, because
     * both parse attempts throw and are caught.
     */
    public News(String content, String thumbnail, String newsDetailUrl, String title) {
        this.content = content;
        this.thumbnail = thumbnail;
        this.newsDetailUrl = newsDetailUrl;
        this.title = title;
    }

    public News(String content, String thumbnail, String newsDetailUrl, String title, int newsId, String createdDate,
                String detailImg, String summary,String imgAlt) {
        this.content = content;
        this.thumbnail = thumbnail;
        this.newsDetailUrl = newsDetailUrl;
        this.title = title;
        this.newsId = newsId;
        this.createdDate = createdDate;
        this.detailImg = detailImg;
        this.summary = summary;
        this.imgAlt = imgAlt;
    }

    /**
     * Although this is an instance method, it writes the static zone for every News object, and
     * times that are already cached are not recomputed, so it must be called before any time is
     * first computed.
     */
    public void setTimeZone(TimeZone timeZone)
    {
        mTimeZone = timeZone;
    }

    public String getSimpleTime() {
        // Produces dd.mm.yyyy with a two-digit day and month; for example, day 5 of month index 2
        // in year 2015 becomes 05.03.2015.
        if (iCreatedDate < 0) {
            Date date = convertStartTimeToDate(createdDate, false,category);
            // An unparseable date returns an empty string and leaves the cache unset.
            if (date == null)return "";
            iCreatedDate = date.getTime();
        }
        // Calendar.getInstance uses the device's default zone, not mTimeZone, so near midnight the
        // displayed day can differ from the day in the parsing zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(iCreatedDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String result = "";
        //format dd.mm.yyyy
        if (day < 10) {
            result = result + "0" + day;
        } else {
            result = result + "" + day;
        }
        result = result + ".";
        // Calendar.MONTH is zero-based, hence the +1 before padding.
        if ((month + 1) < 10) {
            result = result + "0"+(month + 1);
        } else {
            result = result + "" + (month + 1);
        }
        result = result + "."+year;
        return result;
    }

    /**
     * Returns the cached milliseconds, parsing once if needed; a failed parse returns 0 without
     * caching it.
     */
    public long getStartTimeByLong(boolean fixTime) {
        long m = 0;
        if (iCreatedDate < 0) {
            Date date = convertStartTimeToDate(createdDate, fixTime,category);
            if (date == null) return m;
            iCreatedDate = date.getTime();
        }
        return iCreatedDate;
    }

    /**
     * Tries the pattern chosen by the category value passed in, then retries any exception with
     * yyyy-MM-dd HH:mm:ss; both attempts use mTimeZone, and null is returned if both fail.
     */
    private Date convertStartTimeToDate(String startTime, boolean fromCache,int facebook) {
        Date date = null;
        String newStartTime = startTime;
        // drop a trailing "Z" and parse with milliseconds for other sources

        if (mTimeZone == null)
        {
            mTimeZone = TimeZone.getTimeZone("UTC");
        }

        try
        {
            SimpleDateFormat format;
            if(facebook == News.FACEBOOK){
                //2015-08-10T04:09:02+0000
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.US);
            }else if (facebook == News.TWITTER) {
                // Weekday and month names come before the year; Locale.US keeps those English
                // names parseable whatever the device locale is.
                format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",Locale.US);
            } else{
                // The trailing Z is dropped rather than read as an offset, so the text is
                // interpreted in mTimeZone, which is UTC by default.
                if (startTime.endsWith("Z")) {
                    newStartTime = startTime.substring(0, startTime.length() - 1);
                }
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

            }
            format.setTimeZone(mTimeZone);
            date = format.parse(newStartTime);
        } catch (Exception e)
        {

            try
            {
                // The fallback uses the device locale and parses newStartTime, which on the
                // default branch may already have had its Z removed.
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                format.setTimeZone(mTimeZone);
                date = format.parse(newStartTime);
            } catch (Exception e1) {
                // When both attempts fail, the first exception is printed and date stays null.
                e.printStackTrace();
            }
        }

        return date;
    }

    public long getCreatedDateLongTime() {
        return iCreatedDate;
    }

    @Override
    public boolean equals(Object object) {
        // Items are equal by newsIdStr only when both ids are non-null; otherwise this falls back
        // to reference equality, so two items without ids are equal only if they are the same
        // object.
        if (object != null && object instanceof News) {
            News oItem = (News) object;
            if(oItem.newsIdStr != null && this.newsIdStr != null)
            {
                return oItem.newsIdStr.equals(this.newsIdStr);
            }
        }
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Matches equals: items with an id hash by that id, and the rest hash by identity.
        if (newsIdStr != null) {
            return newsIdStr.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public int compareTo(News arg0) {
        int result = 0;
        // Parses both sides if needed; a failed parse is cached as 0 here, which sorts undated
        // items last.
        if (iCreatedDate < 0) {
            iCreatedDate = getStartTimeByLong(false);
        }
        long anotherTime = arg0.getCreatedDateLongTime();
        if (anotherTime < 0) {
            anotherTime = arg0.getStartTimeByLong(false);
        }

        // Descending order, so the later time comes first; for example, 2000 against 1000 gives
        // -1.
        if (iCreatedDate > anotherTime) {
            result = -1;
        } else if (iCreatedDate != anotherTime) {
            result = 1;
        }
        return result;
    }
}
