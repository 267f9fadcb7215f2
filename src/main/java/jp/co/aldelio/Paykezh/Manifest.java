/*
 * Exposes one permission name, C2D_MESSAGE, as a compile-time string constant.
 */
package jp.co.aldelio.Paykezh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.aldelio.Paykezh.permission.C2D_MESSAGE";
    }
}
