package com.draremex.map;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.RectL;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Tiles overlay for Yandex tiles, which use the Mercator projection on the WGS84 ellipsoid
 * instead of osmdroid's spherical one: a place lies further south in their grid, so the tiles are
 * taken from that much further south and drawn moved up by the same amount (computed at the
 * latitude of the map centre).
 */
public class YandexTilesOverlay extends TilesOverlay {
    /**
     * First eccentricity of the WGS84 ellipsoid.
     */
    static final double E = 0.0818191908426;

    public YandexTilesOverlay(MapTileProviderBasic provider, Context context) {
        super(provider, context);
    }

    @Override
    public void drawTiles(Canvas c, Projection projection, double zoomLevel, RectL viewPort) {
        double sin = Math.sin(Math.toRadians(projection.getBoundingBox().getCenterLatitude()));
        // Spherical minus ellipsoidal Mercator y, as a share of the map height.
        double share = -E / 2 * Math.log((1 - E * sin) / (1 + E * sin)) / (2 * Math.PI);
        long shift = Math.round(share * TileSystem.MapSize(zoomLevel));
        RectL shifted = new RectL(viewPort);
        shifted.offset(0, shift);
        c.save();
        c.translate(0, -shift);
        super.drawTiles(c, projection, zoomLevel, shifted);
        c.restore();
    }
}
