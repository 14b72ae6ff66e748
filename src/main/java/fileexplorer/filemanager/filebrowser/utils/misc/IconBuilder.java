package fileexplorer.filemanager.filebrowser.utils.misc;

import e.g.b.c_2;
import e.g.b.d.a;

import fileexplorer.filemanager.filebrowser.R;
import fileexplorer.filemanager.filebrowser.utils.AppConfig;

/**
 * Each factory builds a new c_2 on the application context, so a returned builder is never shared
 * between callers.
 */
public class IconBuilder {

    /**
     * Makes the same calls as createWithSize with the size fixed at 32.
     */
    public static c_2 createDefault(a iconType) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.j(R.color.white);
        iconBuilder.w(5);
        iconBuilder.D(32);
        return iconBuilder;
    }

    /**
     * Differs from createDefault only in passing the caller's color to j instead of R.color.white.
     */
    public static c_2 createColored(a iconType, int color) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.j(color);
        iconBuilder.w(5);
        iconBuilder.D(32);
        return iconBuilder;


    }

    public static c_2 createWithOffsetSize(a iconType, int offset, int size) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.h(offset);
        iconBuilder.w(5);
        iconBuilder.D(size);
        return iconBuilder;
    }

    /**
     * Makes the same calls as createWithOffsetSize with the size fixed at 32.
     */
    public static c_2 createWithOffset(a iconType, int offset) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.h(offset);
        iconBuilder.w(5);
        iconBuilder.D(32);
        return iconBuilder;
    }

    public static c_2 createWithSize(a iconType, int size) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.j(R.color.white);
        iconBuilder.w(5);
        iconBuilder.D(size);
        return iconBuilder;
    }

    public static c_2 createSmallPadded(a iconType, int offset) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.h(offset);
        iconBuilder.w(3);
        iconBuilder.D(24);
        return iconBuilder;
    }

    /**
     * Passes the color to d, while the two large variants pass it to b.
     */
    public static c_2 createTinted(a iconType, int color) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.y(50);
        iconBuilder.d(color);
        iconBuilder.j(R.color.white);
        iconBuilder.w(6);
        iconBuilder.D(24);
        return iconBuilder;
    }

    public static c_2 createLargeTinted(a iconType, int color) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.y(60);
        iconBuilder.b(color);
        iconBuilder.j(R.color.white);
        iconBuilder.w(10);
        iconBuilder.D(34);
        return iconBuilder;
    }

    /**
     * Like createLargeTinted, but the size comes from the caller and 15 is passed to w instead of
     * 10.
     */
    public static c_2 createLargeTintedSized(a iconType, int color, int size) {
        c_2 iconBuilder = new c_2(AppConfig.getContext());
        iconBuilder.p(iconType);
        iconBuilder.y(60);
        iconBuilder.b(color);
        iconBuilder.j(R.color.white);
        iconBuilder.w(15);
        iconBuilder.D(size);
        return iconBuilder;
    }

}
