// Stand-in for the MoEngage marketing SDK's data centres (com.moengage.core), which no registry serves.
package com.moengage.core;

public enum DataCenter {
    DATA_CENTER_1, DATA_CENTER_2
}
