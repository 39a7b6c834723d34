/*
 * Picks a source URL from a list of renditions by label, for small, medium or large display.
 * getSmallImage and getMediumImage return the first entry in list order whose label is in their
 * group, so list order decides between equal candidates. getLargeImage instead ranks labels and
 * scans the whole list once per label. Each returns null when nothing matches or the list is
 * empty.
 */
package com.solmetia.wallpaper.hd.flicker.sizes;

import java.util.ArrayList;

public class ImageSizes {

    private static final String Small = "Small";
    private static final String Small_320 = "Small 320";
    private static final String Square = "Square";
    private static final String Large_Square = "Large Square";
    private static final String Thumbnail = "Thumbnail";
    private static final String Medium = "Medium";
    private static final String Medium_640 = "Medium 640";
    private static final String Medium_800 = "Medium 800";
    private static final String Large_1600 = "Large 1600";
    private static final String Large_2048 = "Large 2048";
    private static final String Large = "Large";
    private static final String Original = "Original";


    public static String getSmallImage(ArrayList<ImageInfo> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            // Matching is case-sensitive, and a null label makes the switch throw; for a list of
            // Square then Small this returns the Square source because it comes first.
            switch (arrayList.get(i).getLabel()) {
                case Small:
                    return arrayList.get(i).getSource();
                case Small_320:
                    return arrayList.get(i).getSource();
                case Square:
                    return arrayList.get(i).getSource();
                case Large_Square:
                    return arrayList.get(i).getSource();
                case Thumbnail:
                    return arrayList.get(i).getSource();
            }
        }
        return null;
    }

    public static String getMediumImage(ArrayList<ImageInfo> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            switch (arrayList.get(i).getLabel()) {
                case Medium:
                    return arrayList.get(i).getSource();
                case Medium_640:
                    return arrayList.get(i).getSource();
                case Medium_800:
                    return arrayList.get(i).getSource();
            }
        }
        return null;
    }


    public static String getLargeImage(ArrayList<ImageInfo> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {

            // Checks Original, then Large 2048, then Large 1600, then Large, ignoring case; for a
            // list of Large then Large 1600 it returns the Large 1600 source. A null label throws
            // here too.
            if (arrayList.get(i).getLabel().equalsIgnoreCase(Original)) {
                return arrayList.get(i).getSource();
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {

            if (arrayList.get(i).getLabel().equalsIgnoreCase(Large_2048)) {
                return arrayList.get(i).getSource();
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getLabel().equalsIgnoreCase(Large_1600)) {
                return arrayList.get(i).getSource();
            }
        }

        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getLabel().equalsIgnoreCase(Large)) {
                return arrayList.get(i).getSource();
            }
        }
        return null;
    }

}
