/*
 * Orders recordings by a begin date taken from their 14-digit year-to-second begin-or-create time,
 * latest first. For periodic recordings, one child recording stands in for the whole series. The
 * ascending flag decides which child list and which end of it is used. Dates are parsed in the
 * default time zone, and unparsable values fall back to the current time.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PvrContentDateComparator implements Comparator<HuaweiPvrContent>
{

    /**
     * Chooses the representative child date for periodic recordings; it does not reverse the sort
     * order.
     */
    boolean ascending;

    public PvrContentDateComparator(boolean ascending)
    {
        this.ascending = ascending;
    }

    private static Date getBeginDate(HuaweiPvrContent pvrContent, boolean ascending)
    {
        // Stays at the current time when parsing fails or no branch assigns a date, for example a
        // planned periodic recording with neither children nor a begin time.
        Date date = new Date();
        DateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);
        try
        {
            // Non-periodic recordings, and periodic ones without children, use their own
            // begin-or-create time.
            if (pvrContent.isPeriodic())
            {
                if (AppUtils.isEmptyCollection(pvrContent.getPvrList()))
                {
                    date = ft.parse(pvrContent.getBeginOrCreateTime());
                }
                else if (ascending)
                {
                    List<HuaweiPvrContent> sortedPvrList = pvrContent.getPvrListSortedByBeginDateAndCompleted();
                    // Ascending: a completed series uses its last sorted child, falling back to
                    // its own time if the list is empty, and any other series uses its first
                    // child.
                    if (pvrContent.isCompleted())
                    {
                        int index = sortedPvrList.size() - 1;
                        if (index >= 0)
                        {
                            date = ft.parse(sortedPvrList.get(index).getBeginOrCreateTime());
                        }
                        else
                        {
                            date = ft.parse(pvrContent.getBeginOrCreateTime());
                        }
                    }
                    else
                    {
                        date = ft.parse(sortedPvrList.get(0).getBeginOrCreateTime());
                    }
                }
                else
                {
                    List<HuaweiPvrContent> sortedPvrList = pvrContent.getPvrListSortedByBeginDateAndPlanned();
                    // Descending: a planned series uses its first sorted child or its own time,
                    // and any other series uses its last child or its own time.
                    if (pvrContent.isPlanned())
                    {
                        if (AppUtils.isEmptyCollection(sortedPvrList) && !TextUtils.isEmpty(pvrContent.getBeginOrCreateTime()))
                        {
                            date = ft.parse(pvrContent.getBeginOrCreateTime());
                        }
                        else if (!AppUtils.isEmptyCollection(sortedPvrList))
                        {
                            date = ft.parse(sortedPvrList.get(0).getBeginOrCreateTime());
                        }
                    }
                    else
                    {
                        int index = sortedPvrList.size() - 1;
                        if (index >= 0)
                        {
                            date = ft.parse(sortedPvrList.get(index).getBeginOrCreateTime());
                        }
                        else
                        {
                            date = ft.parse(pvrContent.getBeginOrCreateTime());
                        }
                    }
                }
            }
            else
            {
                date = ft.parse(pvrContent.getBeginOrCreateTime());
            }
        }
        catch (ParseException e)
        {
            Logger.exception(e);
        }
        return date;
    }

    @Override
    public int compare(HuaweiPvrContent o1, HuaweiPvrContent o2)
    {
        // Arguments are swapped, so the later date sorts first.
        return getBeginDate(o2, ascending).compareTo(getBeginDate(o1, ascending));
    }
}
