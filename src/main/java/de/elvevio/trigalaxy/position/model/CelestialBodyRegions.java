package de.elvevio.trigalaxy.position.model;

/**
 * The regions of one celestial body.
 */
public class CelestialBodyRegions {
}
