// Stand-in for the MSA OAID SDK (see README): the device's identifiers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
