package com.draremex.map;

import com.draremex.data.Global_vars;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * The tile source of the orders map for gv.getMap_type() (type 2 has its own overlay in
 * OrderActivity): 1 the public transport map, otherwise OpenStreetMap.
 */
public class TileSourceMap {
    Global_vars gv;

    public TileSourceMap(Global_vars gv) {
        this.gv = gv;
    }

    public ITileSource getTileSourceMap() {
        return gv.getMap_type() == 1 ? TileSourceFactory.PUBLIC_TRANSPORT : TileSourceFactory.MAPNIK;
    }
}
