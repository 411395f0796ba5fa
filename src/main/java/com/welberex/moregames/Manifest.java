/*
 * Holds one constant: the name of the C2D_MESSAGE permission, for code that refers to it.
 */
package com.welberex.moregames;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE=
                "com.welberex.treasuresofmontezumablitz.permission.C2D_MESSAGE";
    }
}
