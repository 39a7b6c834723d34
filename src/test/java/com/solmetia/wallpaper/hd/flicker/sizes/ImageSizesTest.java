/*
 * Checks how ImageSizes picks a URL from a list of size labels: the large rule prefers the best
 * label wherever it stands and ignores case, while the medium rule takes the first matching label
 * in list order and matches case exactly.
 */
package com.solmetia.wallpaper.hd.flicker.sizes;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The size rules that the Flickr viewer shows (medium) and sets as the wallpaper (large) by. */
public class ImageSizesTest {

    /**
     * Each source is its label plus ".jpg", so an asserted source names the label that was chosen.
     */
    private static ArrayList<ImageInfo> sizes(String... labels) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        for (String label : labels) {
            ImageInfo info = new ImageInfo();
            info.setLabel(label);
            info.setSource(label + ".jpg");
            list.add(info);
        }
        return list;
    }

    @Test
    public void largeTakesTheBestLabelWhereverItStandsInAnyCase() {
        // "original" wins although it comes last and is lower case.
        assertEquals("original.jpg", ImageSizes.getLargeImage(sizes("Large", "Large 2048", "original")));
        assertEquals("Large 2048.jpg", ImageSizes.getLargeImage(sizes("Large", "Large 1600", "Large 2048")));
        assertEquals("Large.jpg", ImageSizes.getLargeImage(sizes("Medium", "Large")));
        assertNull(ImageSizes.getLargeImage(sizes("Square", "Medium 800")));
    }

    @Test
    public void mediumTakesTheFirstMediumLabelInListOrder() {
        assertEquals("Medium 800.jpg", ImageSizes.getMediumImage(sizes("Small", "Medium 800", "Medium")));
        // "medium" in lower case is not taken, unlike the large rule.
        assertNull(ImageSizes.getMediumImage(sizes("Small", "medium", "Original")));
    }
}
