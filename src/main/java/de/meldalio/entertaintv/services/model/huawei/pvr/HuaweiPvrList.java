/*
 * Holds a recording list with its total count and data version. It offers local edits that keep
 * countTotal in step: addPvr inserts and increments, and removePvr and removePvrs delete and
 * decrement. getNextExpectedCompletionPvr scans the flat list for a pending one-off recording.
 * removePvr also looks one level down into each entry's own pvr list.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import com.google.gson.annotations.SerializedName;

import time.Clock;

import de.meldalio.entertaintv.services.model.huawei.HuaweiBaseResponse;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuaweiPvrList extends HuaweiBaseResponse implements Serializable
{
    /**
     * Gson reads the lowercase keys "counttotal" and "pvrlist".
     */
    @SerializedName("counttotal")
    private int                      countTotal;
    private String                   pvrDataVersion;
    @SerializedName("pvrlist")
    private List<HuaweiPvrContent>   pvrList;

    /**
     * Inserts at the front, creating the list on first use, and counts the addition.
     */
    public void addPvr( HuaweiPvrContent pvr )
    {
        if( pvrList == null )
        {
            pvrList = new ArrayList<>();
        }

        pvrList.add( 0, pvr );
        countTotal += 1;
    }

    public int getCountTotal()
    {
        return countTotal;
    }

    /**
     * Ignores periodic entries, entries not planned or recording, and entries whose end is not
     * after now. From the rest it returns the one with the latest end time, or null if none is
     * left. With now=1000 and end times 1500 and 2000, it returns the 2000 entry; on equal end
     * times the first one is kept, because the comparison is strict.
     */
    public HuaweiPvrContent getNextExpectedCompletionPvr()
    {
        if( ServiceTools.isEmpty( pvrList ) )
        {
            return null;
        }

        HuaweiPvrContent retVal = null;

        long maxFutureEndTime = 0;

        for( HuaweiPvrContent pvr : pvrList )
        {
            if( pvr.isPeriodic() )
            {
                continue;
            }

            if( !pvr.isPlannedOrRecording() )
            {
                continue;
            }

            long endTime = pvr.getRecordingEndTime();
            if( Clock.getInstance().currentTimeMillis() >= endTime )
            {
                continue;
            }

            if( maxFutureEndTime < endTime )
            {
                maxFutureEndTime = endTime;
                retVal = pvr;
            }
        }

        return retVal;
    }

    public String getPvrDataVersion()
    {
        return pvrDataVersion;
    }

    public List<HuaweiPvrContent> getPvrList()
    {
        return pvrList;
    }

    /**
     * An entry matches when it is equal to the argument or shares its non-null pvr id. Each
     * top-level match is removed and lowers countTotal by one. A non-matching entry with children
     * has equal children removed from its own list, and that does not change countTotal.
     */
    public void removePvr( HuaweiPvrContent pvr )
    {
        if( pvrList == null )
        {
            return;
        }

        for( int i = 0; i < pvrList.size(); i++ )
        {
            HuaweiPvrContent pvrCandidate = pvrList.get( i );
            if( pvrCandidate.equals( pvr ) || ( pvr.getPvrId() != null && pvr.getPvrId().equals( pvrCandidate.getPvrId() ) ) )
            {
                // The post-decrement keeps i on the element that shifted into the freed slot, so
                // consecutive matches are not skipped.
                pvrList.remove( i-- );
                countTotal -= 1;    // de-crement nicht vergessen
            }
            else if( !ServiceTools.isEmpty( pvrCandidate.getPvrList() ) )
            {
                for( int j = 0; j < pvrCandidate.getPvrList().size(); j++ )
                {
                    if( pvrCandidate.getPvrList().get( j ).equals( pvr ) )
                    {
                        pvrCandidate.getPvrList().remove( pvr );
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the field: it holds the items to delete, while removePvr edits the
     * field's list. A null or empty argument does nothing.
     */
    public void removePvrs( List<HuaweiPvrContent> pvrList )
    {
        if( !ServiceTools.isEmpty( pvrList ) )
        {
            for( HuaweiPvrContent pvr : pvrList )
            {
                removePvr( pvr );
            }
        }
    }

    public void setCountTotal( int countTotal )
    {
        this.countTotal = countTotal;
    }

    public void setPvrDataVersion( String pvrDataVersion )
    {
        this.pvrDataVersion = pvrDataVersion;
    }

    public void setPvrList( List<HuaweiPvrContent> pvrList )
    {
        this.pvrList = pvrList;
    }

    @Override
    public String toString()
    {
        return new StringBuilder( "[" ).append( "countTotal=" ).append( countTotal ).append( ", pvrDataVersion=" ).append( pvrDataVersion ).append( ", pvrList.size=" ).append( pvrList == null ? 0 : pvrList.size() ).append( "]" ).toString();
    }
}
