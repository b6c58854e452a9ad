package app.resources;

/**
 * Boolean resource ids, held in public non-final fields that are read at run time.
 */
public final class BoolIds {
    public static int cast_detail_center_results = 2131034114;
    public static int crop_ftv_top_image = 2131034115;
    public static int landscape = 2131034119;
}
