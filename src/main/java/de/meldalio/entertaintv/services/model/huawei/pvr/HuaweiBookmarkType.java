/*
 * Maps each bookmark kind to the string code it is exchanged as, and back. getFromValue looks a
 * code up, and getIntValue gives the code as a number.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

public enum HuaweiBookmarkType
{
    VOD          ( "0" ),
    CPVR         ( "1" ),
    NPVR         ( "2" ),
    CATCHUP_TV   ( "3" ),
    CHANNEL      ( "4" ),
    SKIPPABLE_CHANNEL( "5" ),
    MIXED_PVR    ( "6" );

    /**
     * values() returns a new array on each call, so one copy is kept for the lookup loop.
     */
    private final static HuaweiBookmarkType copyOfValues[] = values();

    private String value;

    HuaweiBookmarkType( String value )
    {
        this.value = value;
    }

    /**
     * Scans the cached array in declaration order and returns null for an unknown code; a null
     * argument also returns null, because String.equals(null) is false.
     */
    public static HuaweiBookmarkType getFromValue( String type )
    {
        for( HuaweiBookmarkType bookmarkType : copyOfValues )
        {
            if( bookmarkType.value.equals( type ) )
            {
                return bookmarkType;
            }
        }
        return null;
    }

    /**
     * Parses the code string, so CATCHUP_TV gives 3.
     */
    public int getIntValue()
    {
        return Integer.parseInt( value );
    }

    public String getValue()
    {
        return value;
    }
}
