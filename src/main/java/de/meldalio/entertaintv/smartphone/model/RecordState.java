/*
 * Lists three recording states: NONE, SINGLE and MULTI.
 */
package de.meldalio.entertaintv.smartphone.model;

public enum RecordState
{
    NONE,

    SINGLE,

    MULTI
}
