/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.meldaria.freight.shipper;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lzz.aspp.permission.JPUSH_MESSAGE";
  }
}
