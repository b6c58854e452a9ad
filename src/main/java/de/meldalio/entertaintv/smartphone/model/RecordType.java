/*
 * Lists three recording timings: none, now, or in the future.
 */
package de.meldalio.entertaintv.smartphone.model;

public enum RecordType
{

    NOT_RECORDING,

    RECORDING_NOW,

    RECORD_IN_FUTURE
}
