/*
 * Saves a view's playback settings alongside the base view state so Android can restore them from
 * a Parcel. The Parcel constructor must read the six values in exactly the order writeToParcel
 * writes them: position as a long, then five ints.
 */
package hu.sydator.commons.widgets.exowrapper

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import uj.PlayerState

class ExoPlayerViewSavedState : View.BaseSavedState {
    /**
     * Starts as a fresh PlayerState so the Parcel constructor has an object to fill field by
     * field.
     */
    private var state = PlayerState()

    constructor(parcelable: Parcelable?, state: PlayerState) : super(parcelable) {
        this.state = state
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeLong(state.position)
        out.writeInt(state.windowIndex)
        out.writeInt(state.selectedAudioTrack)
        out.writeInt(state.selectedTextTrack)
        // The flag travels as 1 or 0, and reading treats any non-zero int as true.
        out.writeInt(if (state.playWhenReady) 1 else 0)
        out.writeInt(state.repeatMode)
    }

    companion object {
        /**

         * Required field that makes Parcelables from a Parcel

         */
        @JvmField val CREATOR: Parcelable.Creator<ExoPlayerViewSavedState?> = object : Parcelable.Creator<ExoPlayerViewSavedState?> {
            override fun createFromParcel(parcel: Parcel): ExoPlayerViewSavedState? {
                return ExoPlayerViewSavedState(parcel)
            }

            override fun newArray(size: Int): Array<ExoPlayerViewSavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**

     * Constructor used when reading from a Parcel.

     * @param parcel the Parcel
     */
    constructor(parcel: Parcel) : super(parcel) {
        // This runs after super(parcel) has read the base state, so the next value is the position
        // long.
        state.position = parcel.readLong()
        state.windowIndex = parcel.readInt()
        state.selectedAudioTrack = parcel.readInt()
        state.selectedTextTrack = parcel.readInt()
        state.playWhenReady = parcel.readInt() != 0
        state.repeatMode = parcel.readInt()
    }

    fun getState(): PlayerState {
        return state
    }
}
