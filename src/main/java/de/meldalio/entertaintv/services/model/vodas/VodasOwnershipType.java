/*
 * Lists the ownership kinds that getOwnership can return, with MIXED standing for more than one
 * kind at once.
 */
package de.meldalio.entertaintv.services.model.vodas;

public enum VodasOwnershipType {
    NONE, SVOD, TVOD_PURCHSE, TVOD_RENTAL, MIXED
}
