/*
 * Lists the four recording management operations: ADD, UPDATE, DELETE and PREADD.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

public enum HuaweiPvrManagementAction
{
    ADD,
    UPDATE,
    DELETE,
    PREADD;
}
