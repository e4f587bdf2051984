package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a renderer): a layer over the map.
 */
public abstract class Overlay {
}
