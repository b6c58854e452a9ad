/*
 * Maps three names to int identifiers in mutable static fields.
 */
package app.resources;

public final class RawIds {
    public static int control_metadata_fallback=0x7f110000;
    public static int keep=0x7f110001;
    public static int nso_ds_root_ca_01=0x7f110002;
}
