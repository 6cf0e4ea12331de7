/*
 * Declares an empty model type with no fields or behaviour.
 */
package de.elvevio.trigalaxy.model;

public class Container {

}
