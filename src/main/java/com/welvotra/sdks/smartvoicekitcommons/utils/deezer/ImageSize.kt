package com.welvotra.sdks.smartvoicekitcommons.utils.deezer

enum class ImageSize(private val mStringValue:String, private val mIntValue:Int) {
    SMALL("small",0),MEDIUM("medium",100),LARGE("large",200);

    /**
     * Retrieve the String value of the enum constant.
     */
    override fun toString(): String {
        return mStringValue
    }

}
