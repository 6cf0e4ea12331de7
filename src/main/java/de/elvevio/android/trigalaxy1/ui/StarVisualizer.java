/*
 * Maps a star classification string to display attributes. It takes the string's first character,
 * finds that character's position in classifications, and uses the position to index the parallel
 * colors, sizes and drawables arrays. A first character with no match is logged and falls back to
 * index 0, so it gets the first entry of each array. Star names and galactic sector names are
 * resolved through string resources inherited from BaseVisualizer.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import de.elvevio.android.trigalaxy1.R;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;
import de.elvevio.android.trigalaxy1.model.Star;
import de.elvevio.trigalaxy.utils.TriGalaxyUtil;

import java.util.Arrays;

/**
 * a class for determining colors, sizes, names of stars
 */
public class StarVisualizer extends BaseVisualizer {

    /*
    * classification, color, baseSize
    */
    public static String[] classifications = new String[]{
            "O", "B", "A", "F", "G", "K", "M",
            "R",
            "N",
            "S",
            "L",
            "T",
            "W",
            "?"};

    /**
     * The four arrays are parallel: entry i of colors, sizes and drawables belongs to
     * classifications[i]. Each holds 14 entries, so a new classification needs an entry in every
     * array, or looking it up throws ArrayIndexOutOfBoundsException.
     */
    public static int[] colors = new int[]{
            0xa99bff, // O
            0xd0caf0, // B
            0xffffff, // A
            0xffffee, // F
            0xe3e18a, // G
            0xf0c848, // K
            0xff9831, // M
            0xd71d12, // R
            0x8c0019, // N
            0x8c0019, // S
            0x8c0019, // L
            0x8c0019, // T
            0x8c0019, // W
            0xee3322, // ?
    };

    /**
     * Sizes in the same order as classifications; for example, "K" sits at index 5 and so gets
     * 100.
     */
    public static int[] sizes = new int[]{70, 80, 80, 80, 90, 100, 110, 70, 60, 60, 60, 60, 60, 90};

    public static int[] drawables = new int[] { R.drawable.star_o,
            R.drawable.star_b,
            R.drawable.star_a,
            R.drawable.star_f,
            R.drawable.star_g,
            R.drawable.star_k,
            R.drawable.star_m,

            R.drawable.star, // R
            R.drawable.star, // N
            R.drawable.star, // S
            R.drawable.star_l,
            R.drawable.star_t,
            R.drawable.star, // W
            R.drawable.empty};

    public static Drawable getDrawable(String classification) {
        int drawable = drawables[getClassificationIndex(classification)];
        return TrigalaxyApplication.getInstance().getApplicationContext().getResources().getDrawable(drawable);
    }

    public static int getPixelSize(String classification) {
        return sizes[getClassificationIndex(classification)];
    }

    private static int getClassificationIndex(String classification) {
        // Only the first character is compared, so "G2V" matches "G", while a lowercase "g"
        // matches nothing and falls back to "O". An empty string makes substring throw
        // StringIndexOutOfBoundsException.
        int i = Arrays.asList(classifications).indexOf(classification.substring(0,1));
        if (i<0) {
            Log.d("TriGalaxy", "classification not found: "+classification);
            i = 0;
        }
        return i;
    }

    public static int getColorForClassification(String classification) {
        return colors[getClassificationIndex(classification)];
    }

    public static String getName(Star star) {
        // Only a name exactly equal to "?" is swapped for the localized unknown text; every other
        // name is returned unchanged.
        return "?".equals(star.getName()) ? getResString(R.string.unknown) : star.getName();
    }

    public static String getSectorName(Star star) {
        int sectorId = TriGalaxyUtil.determineGalacticSectorId(star.getCoord());
        Log.d("TriGalaxy", "star "+star+" is in sector: "+sectorId);
        // The resource key is built from the computed sector id, so id 3 looks up "sector_name_3".
        return getString("sector_name_" + sectorId);
    }
}
