package com.bravivio.sxdr;

public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name, prefixed with the app package com.bravivio.sxdr.
     */
    public static final String JPUSH_MESSAGE="com.bravivio.sxdr.permission.JPUSH_MESSAGE";
  }
}
