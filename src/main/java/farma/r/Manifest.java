/*
 * Declares the app's cloud-to-device message permission name as a constant.
 */
package farma.r;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "farma.r.permission.C2D_MESSAGE";
	}
}
