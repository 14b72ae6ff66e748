/*
 * Static factories that configure an IconicsDrawable from an icon plus fixed or caller-given
 * colour, padding and size in dp. The plain variants tint the glyph itself. The tinted variants
 * fill a rounded background with the caller's colour and draw the glyph white. Methods that call
 * colorRes expect a colour resource ID, while those that call color or backgroundColor expect a
 * colour value, so callers must choose the variant that matches the int they hold.
 */
package fileexplorer.filemanager.filebrowser.utils.misc;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;

/**
 * Each factory builds a new IconicsDrawable on the application context, so a returned builder is never shared
 * between callers.
 */
public class IconBuilder {

    /**
     * Baseline settings: white glyph, 5 dp padding, 32 dp size. The other variants change one or
     * two of these values.
     */
    public static IconicsDrawable createDefault(IIcon iconType) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.colorRes(R.color.white);
        iconBuilder.paddingDp(5);
        iconBuilder.sizeDp(32);
        return iconBuilder;
    }

    /**
     * Differs from createDefault only in passing the caller's color resource to colorRes instead of R.color.white.
     */
    public static IconicsDrawable createColored(IIcon iconType, int colorRes) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.colorRes(colorRes);
        iconBuilder.paddingDp(5);
        iconBuilder.sizeDp(32);
        return iconBuilder;


    }

    /**
     * color is passed to color(), not colorRes(), so it must be a resolved colour int. size is in
     * dp.
     */
    public static IconicsDrawable createWithColorAndSize(IIcon iconType, int color, int size) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.color(color);
        iconBuilder.paddingDp(5);
        iconBuilder.sizeDp(size);
        return iconBuilder;
    }

    /**
     * Makes the same calls as createWithColorAndSize with the size fixed at 32.
     */
    public static IconicsDrawable createWithColor(IIcon iconType, int color) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.color(color);
        iconBuilder.paddingDp(5);
        iconBuilder.sizeDp(32);
        return iconBuilder;
    }

    /**
     * Same as createDefault, except that the dp size comes from the caller.
     */
    public static IconicsDrawable createWithSize(IIcon iconType, int size) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.colorRes(R.color.white);
        iconBuilder.paddingDp(5);
        iconBuilder.sizeDp(size);
        return iconBuilder;
    }

    /**
     * Compact variant with a 24 dp size and 3 dp padding. It takes a colour int, not a resource
     * ID.
     */
    public static IconicsDrawable createSmallPadded(IIcon iconType, int color) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.color(color);
        iconBuilder.paddingDp(3);
        iconBuilder.sizeDp(24);
        return iconBuilder;
    }

    /**
     * Passes the color to backgroundColor, as the two large variants do.
     */
    public static IconicsDrawable createTinted(IIcon iconType, int color) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.roundedCornersDp(50);
        iconBuilder.backgroundColor(color);
        // The glyph is forced to white so that it contrasts with the caller's background colour.
        iconBuilder.colorRes(R.color.white);
        iconBuilder.paddingDp(6);
        iconBuilder.sizeDp(24);
        return iconBuilder;
    }

    /**
     * Larger tinted variant: 34 dp size, 10 dp padding, 60 dp corner radius.
     */
    public static IconicsDrawable createLargeTinted(IIcon iconType, int color) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.roundedCornersDp(60);
        iconBuilder.backgroundColor(color);
        iconBuilder.colorRes(R.color.white);
        iconBuilder.paddingDp(10);
        iconBuilder.sizeDp(34);
        return iconBuilder;
    }

    /**
     * Like createLargeTinted, but the size comes from the caller and paddingDp gets 15 instead of
     * 10.
     */
    public static IconicsDrawable createLargeTintedSized(IIcon iconType, int color, int size) {
        IconicsDrawable iconBuilder = new IconicsDrawable(AppConfig.getContext());
        iconBuilder.icon(iconType);
        iconBuilder.roundedCornersDp(60);
        iconBuilder.backgroundColor(color);
        iconBuilder.colorRes(R.color.white);
        iconBuilder.paddingDp(15);
        // Padding stays at 15 dp whatever size is passed, so a smaller size leaves less room for
        // the glyph.
        iconBuilder.sizeDp(size);
        return iconBuilder;
    }

}
