/*
 * Looks up faction-specific colors and screen drawables by building resource names from the
 * faction string and resolving them by name in InventoryHolder's package. It also holds one shared
 * tint color. A missing color resource falls back to white, and a missing drawable yields null.
 */
package de.elvevio.android.trigalaxy1.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import de.elvevio.android.trigalaxy1.InventoryHolder;
import de.elvevio.android.trigalaxy1.TrigalaxyApplication;

/**
 * a helper class for retrieving the correct ui elements for a faction
 */
public class UIManager {
    /**
     * Process-wide tint, white until set; the setter stores any value without checking it.
     */
    private static int tintColor = Color.WHITE;

    public static int getTintColor() {
        return tintColor;
    }

    public static void setTintColor(int tintColor) {
        UIManager.tintColor = tintColor;
    }

    public static int getColorForFaction(String faction) {
        // getIdentifier returns 0 when no resource matches, which the id>0 check below turns into
        // the white fallback; the faction name is lowercased first, so "Alpha" looks up color
        // "alpha".
        int id = TrigalaxyApplication.getInstance().getContext().getResources().getIdentifier(
                faction.toLowerCase(), "color",
                InventoryHolder.class.getPackage().getName());
        int color = Color.WHITE;
        if (id>0) {
            Log.d("TriGalaxy", "color for faction " + faction+" is "+id);
            color = TrigalaxyApplication.getInstance().getContext().getResources().getColor(id);
            // Sets the alpha byte to 0xFF, so the returned color is always fully opaque.
            color = color | 0xFF000000;
            }
        return  color;
    }

    public static Drawable getScreenDrawableForFaction(String faction, String what) {
        // The whole name is lowercased below, so what "main" and faction "Alpha" give
        // "bg_main_alpha".
        String drawableName = "bg_"+what +"_" + faction;
        int id = TrigalaxyApplication.getInstance().getContext().getResources().getIdentifier(
                drawableName.toLowerCase(), "drawable",
                InventoryHolder.class.getPackage().getName());
        Log.d("TriGalaxy", "drawable "+what+" for faction " + faction+" is "+id);
        // Returns null when no drawable has that name, so callers must handle null.
        Drawable drawable = id>0?TrigalaxyApplication.getInstance().getContext().getResources().getDrawable(id):null;
        return  drawable;
    }
}
