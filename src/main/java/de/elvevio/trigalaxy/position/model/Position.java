/*
 * Serializable bean for a place in the galaxy, given by star system, celestial body and region
 * index, with an optional region type and body type strings carried alongside. Identity rests only
 * on the three ids: equals and hashCode compare starSystemId, celestialBodyId and regionIndex and
 * ignore regionType and the body type and subtype. findRegionTypeForString turns region names into
 * RegionType constants.
 */
package de.elvevio.trigalaxy.position.model;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Position inside the galaxy.
 */
public class Position implements Serializable {

	/**
	 * Constant names are matched exactly by findRegionTypeForString, so renaming one changes which
	 * strings resolve. Region names from PositionHandler resolve only where a constant with the
	 * same spelling exists, and WHARF has none.
	 */
	public enum RegionType {
		ORBIT, BAZAR, BAR, HANGAR, MARKET, DARK_ALLEYWAY, NAVY_HQ, GUILD_HQ, BRIDGE, CARGO_HOLD, WEAPON_DECK, CABIN, HEADQUARTER, DESERT, FOREST, MEADOWS, MOUNTAINS, CITY, OCEAN, PLAIN_AREA, CRAGGED_AREA, WRECK, DARK_CORRIDORS, STUDIO, ICE
	};

	private static final long serialVersionUID = 1L;

	private String celestialBodySubType;

	private String celestialBodyType;

	private int starSystemId;

	private int celestialBodyId;

	private int regionIndex;

	private RegionType regionType;

	/**
	 * No-argument constructor for bean tools: the ids start at 0, and the strings and regionType
	 * start at null.
	 */
	public Position() {
		// Bean constructor
	}

	public Position(final int starSystemId, final int celestialBodyId, final int regionIndex, final RegionType regionType) {
		super();
		this.starSystemId = starSystemId;
		this.celestialBodyId = celestialBodyId;
		this.regionIndex = regionIndex;
		this.regionType = regionType;
	}

	/**
	 * @return the starSystemId
	 */
	public int getStarSystemId() {
		return this.starSystemId;
	}

	/**
	 * @param starSystemId the starSystemId to set
	 */
	public void setStarSystemId(final int starSystemId) {
		this.starSystemId = starSystemId;
	}

	/**
	 * @return the celestialBodyId
	 */
	public int getCelestialBodyId() {
		return this.celestialBodyId;
	}

	/**
	 * @param celestialBodyId the celestialBodyId to set
	 */
	public void setCelestialBodyId(final int celestialBodyId) {
		this.celestialBodyId = celestialBodyId;
	}

	/**
	 * @return the regionIndex
	 */
	public int getRegionIndex() {
		return regionIndex;
	}

	/**
	 * @param regionIndex the regionIndex to set
	 */
	public void setRegionIndex(int regionIndex) {
		this.regionIndex = regionIndex;
	}

	/**
	 * @return the celestialBodyType
	 */
	public String getCelestialBodyType() {
		return this.celestialBodyType;
	}

	/**
	 * @param celestialBodyType the celestialBodyType to set
	 */
	public void setCelestialBodyType(final String celestialBodyType) {
		this.celestialBodyType = celestialBodyType;
	}

	/**
	 * @return the celestialBodySubType
	 */
	public String getCelestialBodySubType() {
		return this.celestialBodySubType;
	}

	/**
	 * @param celestialBodySubType the celestialBodySubType to set
	 */
	public void setCelestialBodySubType(final String celestialBodySubType) {
		this.celestialBodySubType = celestialBodySubType;
	}

	/**
	 * Uses Enum.valueOf, which is case-sensitive: "BAR" gives BAR, while "bar", blank, null or
	 * unknown names give null rather than throwing.
	 */
	public static RegionType findRegionTypeForString(final String type) {
		RegionType regionType = null;
		if (!StringUtils.isBlank(type)) {
			try {
				regionType = RegionType.valueOf(type);
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}
		return regionType;
	}

	/**
	 * @return the regionType
	 */
	public RegionType getRegionType() {
		return regionType;
	}

	/**
	 * @param regionType the regionType to set
	 */
	public void setRegionType(final RegionType regionType) {
		this.regionType = regionType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Example: system 1, body 2 and region 3 give 31*1+2=33, then 31*33+3=1026, then
		// 31*1026+1=31807. The fields used here must stay in step with equals so that equal
		// positions hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + celestialBodyId;
		result = prime * result + regionIndex;
		result = prime * result + starSystemId;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Stays true only when the same object is passed or all three ids match. A different
		// runtime class, even a subclass, gives false.
		boolean result = true;
		if (this == obj)

		{
			result = true;
		} else

		if (obj == null)

		{
			result = false;
		} else

		if (getClass() != obj.getClass())

		{
			result = false;
		} else {
			final Position other = (Position) obj;
			if (celestialBodyId != other.celestialBodyId) {
				result = false;
			} else

			if (regionIndex != other.regionIndex)

			{
				result = false;
			} else

			if (starSystemId != other.starSystemId)

			{
				result = false;
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Position [starSystemId=" + starSystemId + ", celestialBodyId=" + celestialBodyId + ", regionIndex=" + regionIndex + ", regionType=" + regionType + "]";
	}

}
