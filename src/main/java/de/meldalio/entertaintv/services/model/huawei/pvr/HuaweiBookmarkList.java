/*
 * Keeps a local cache of user bookmarks plus a running total. cacheBookmarks merges incoming
 * bookmarks into the list by content id through updateBookmark, which either refreshes an existing
 * entry's range time or appends a new entry and raises countTotal. countTotal therefore grows only
 * for appended entries.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.util.ArrayList;
import java.util.List;

public class HuaweiBookmarkList extends HuaweiBaseResponse
{
    private int                        countTotal;     // total number of stored user bookmarks
    private List<HuaweiUserBookmark>   bookmarkList;   // cached user bookmarks

    /**
     * Matches on content id only; on a match just the range time is copied and countTotal stays
     * unchanged. For example, with cached A and B (countTotal 2), merging B' then C updates B's
     * range time, appends C and yields countTotal 3.
     */
    private void updateBookmark( HuaweiUserBookmark bookmark )
    {
        for( HuaweiUserBookmark candidateBookmark : bookmarkList )
        {
            if( candidateBookmark.getContentId().equals( bookmark.getContentId() ) )
            {
                candidateBookmark.setRangeTimeMillis( bookmark.getRangeTimeMillis() );
                return;
            }
        }

        // add bookmark if it was not already existing before
        bookmarkList.add( bookmark );
        countTotal++;
    }

    // if the bookmark is already existing in the cache, then just update it
    public void cacheBookmarks( List<HuaweiUserBookmark> newCachedBookmarkList )
    {
        // Replaces a list that ServiceTools reports as empty with a fresh ArrayList, so
        // updateBookmark has a list it can iterate and add to.
        if( ServiceTools.isEmpty( bookmarkList ) )
        {
            bookmarkList = new ArrayList<>();
        }

        // A null argument throws a NullPointerException here, since for-each dereferences it.
        for( HuaweiUserBookmark newBookmark : newCachedBookmarkList )
        {
            updateBookmark( newBookmark );
        }
    }

    public List<HuaweiUserBookmark> getBookmarkList()
    {
        return bookmarkList;
    }

    public int getCountTotal()
    {
        return countTotal;
    }

    @Override
    public String toString()
    {
        return new StringBuilder( "[" ).append( "countTotal=" ).append( countTotal ).append( ", bookmarkList.size=" ).append( bookmarkList == null ? 0 : bookmarkList.size() ).append( "]" ).toString();
    }
}
