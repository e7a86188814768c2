package com.cyvolix.hardcell;

/**
 * Wrapper class that recreates the constants from the automatically generated Manifest class.
 */
public final class Manifest
{
    public static final class permission
    {
        /**
         * Mirrors the generated permission constant: package name plus ".permission.C2D_MESSAGE".
         */
        public static final java.lang.String C2D_MESSAGE="com.cyvolix.hardcell.permission.C2D_MESSAGE";
    }
}
