package com.draremex.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * An online tile source whose base URLs carry {x}, {y} and {z} placeholders for the tile.
 */
public class MyTileSource extends OnlineTileSourceBase {

    public MyTileSource(String name, int minZoom, int maxZoom, int tileSize, String ext, String... urls) {
        super(name, minZoom, maxZoom, tileSize, ext, urls);
    }

    @Override
    public String getTileURLString(long index) {
        return getBaseUrl().replace("{x}", String.valueOf(MapTileIndex.getX(index)))
                .replace("{y}", String.valueOf(MapTileIndex.getY(index)))
                .replace("{z}", String.valueOf(MapTileIndex.getZoom(index)));
    }
}
