package de.elvevio.trigalaxy.utils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.math.random.MersenneTwister;
import org.jscience.mathematics.number.Float64;
import org.jscience.mathematics.vector.Vector;

/**
 * contains useful utility stuff for users of trigalaxy
 */
public class TriGalaxyUtil {

    private static final float DEF_SPEED = 1;

    public static final int HYPERDRIVE_BASE_DISTANCE = 250;
	private static final int pollutedCornProbability = 50;
	
    public static final int TRAVEL_DELAY_PER_AU_MS = 2000;
	
	/**
	 * These ids are what determineGalacticSectorId returns: 0 for the centre and 1..6 by angle.
	 */
	public static final int SECTOR_TRICENTRAL = 0;
	public static final int SECTOR_MUTOR_CONSORTIUM = 1;
	public static final int SECTOR_FRACTION_OF_PI = 2;
	public static final int SECTOR_HELIUM_RIFT = 3;
	public static final int SECTOR_DEEP_FISSURE = 4;
	public static final int SECTOR_TSHAKONA_EMPIRE = 5;
	public static final int SECTOR_CELINEA_CONFRATERNITY = 6;

    /**
     * calculates the hyperspace jump time in seconds
     * @param distanceAU
     * @param hyperDriveType
     * @param flowCapacitorCharge
     * @return distance based time, shortened by better hyperdrives and prolonged by low flow capacitor charge
     */
    public static int calcHyperspaceTravelTimeInSeconds(float distanceAU, String hyperDriveType, int flowCapacitorCharge) {
        // DEF_SPEED is 1, so the base time is the distance rounded: 10.4 AU gives 10 s.
        int time = Math.round(distanceAU / DEF_SPEED);
        if(StringUtils.equalsIgnoreCase("HIGH-RANGE-HYPER-DRIVE", hyperDriveType)) {
        	// Integer division truncates: 7 becomes 3, and MID range turns 10 into 6.
        	time = time / 2;
        } else if(StringUtils.equalsIgnoreCase("MID-RANGE-HYPER-DRIVE", hyperDriveType)) {
        	time = (int)(time / 1.5);
        }
        
        //flow capacitor extra delay
        if(flowCapacitorCharge<25) {
        	// Bands are tested from the lowest charge up, so 75 and above adds no delay. For
        	// example, 10 s at charge 40 becomes 15 s.
        	time = Math.round(time*2f);
        } else if(flowCapacitorCharge<50) {
        	time = Math.round(time*1.5f);
        } else if(flowCapacitorCharge<75) {
        	time = Math.round(time*1.25f);
        }
        
        return time;
    }

    /**
     * calculates the maximum range based on base distance and dyson tech level
     * @param dysonTechLevel
     * @return
     */
    public static float calcMaxHyperdriveDistance(int dysonTechLevel, float hyperdriveDistance) {
    	// Never below the 250 base. Tech level n multiplies by n+1, so 300 at level 2 gives 900.
    	// Level 0 or below adds no factor.
    	float dist = HYPERDRIVE_BASE_DISTANCE;
    	if(hyperdriveDistance>HYPERDRIVE_BASE_DISTANCE) {
    		dist = hyperdriveDistance;
    	}
    	
        if(dysonTechLevel>0) {
	    	dist = dist*(dysonTechLevel+1);
        }
        return dist;
    }
    
	public static int calcImpulseTravelSpeed(String impulseDrive, int flowCapacitorCharge) {
	        // The value is a delay in ms per AU, so a larger value means slower travel. HIGH range
	        // gives 2000/3=666, and at charge 0 that becomes 3330.
	        int speed = TRAVEL_DELAY_PER_AU_MS;
	        if ("MID-RANGE-IMPULSE-DRIVE".equalsIgnoreCase(impulseDrive)) {
	        	speed = speed / 2;
	        } else if ("HIGH-RANGE-IMPULSE-DRIVE".equalsIgnoreCase(impulseDrive)) {
	        	speed = speed / 3;
	        }

	        //flow capacitor extra delay
	        if(flowCapacitorCharge<1) {
	        	speed = speed*5;
	        } else if(flowCapacitorCharge<10) {
	        	speed = speed*2;
	        }
	        return speed;
	}

	/**
	 * calculates the amount of energy cells required for a hyperdrive to travel a certain distance
	 * system always requires a minimum of 1 cell for hyperdrive jump
	 * @param distance
	 * @return
	 */
	public static int determineEnergyCellAmountForHyperdriveDistance(double distance) {
		int cellCount = 1;
		
		return cellCount;
	}

	public static int determineGalacticSectorId(double[] coord) {
		int loc = 0;
		
		// coord needs at least three entries.
		final Double[] sphericalCoords = cartesianToSpherical(coord[0], coord[1], coord[2]);
		// Any point within radius 50 is tricentral whatever its angle, which also covers the
		// origin where theta is NaN.
		if(sphericalCoords[2]<50d) {
			//out of range of all sectors, we are in the tricentral sector
			loc = SECTOR_TRICENTRAL;
		} else {
			//map phi to sector									
			final int v = (int)Math.round(((sphericalCoords[0]+360d)%360d)/60d);
			// phi is moved into 0..360 and rounded to the nearest 60° step 0..6. The %6 folds 360
			// into 0, giving sectors 1..6 centred on multiples of 60°. For example, phi -90 gives
			// 270/60=4.5, which rounds to 5, which is sector 6.
			loc = v%6+1;
		}
		
		
		return loc;
	}
	


	/**
	 * cartesian coordinates to spherical coords
	 * @param coord
	 * @return
	 */
    public static Double[] cartesianToSpherical(Vector<Float64> coord) {
    	final double x = coord.get(0).doubleValue();
    	final double y = coord.get(1).doubleValue();
    	final double z = coord.get(2).doubleValue();
		// phi is in -180..180 from +x, theta in 0..180 from +z, and the result order is phi,
		// theta, r. r of 0 gives a NaN theta.
		final double phi = Math.atan2(y, x) * 180.0 / Math.PI;
		final double r = Math.sqrt(x * x + y * y + z * z);
		final double theta = Math.acos(z / r) * 180.0 / Math.PI;
    	return new Double[]{phi,theta,r};
    }

    /**
	 * cartesian coordinates to spherical coords
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
    public static Double[] cartesianToSpherical(final double x, final double y, final double z) {
		// Same formulas and order as the Vector overload.
		final double phi = Math.atan2(y, x) * 180.0 / Math.PI;
		final double r = Math.sqrt(x * x + y * y + z * z);
		final double theta = Math.acos(z / r) * 180.0 / Math.PI;
    	return new Double[]{phi,theta,r};
    }

	public static boolean sellsPollutedCorn(int celestialBodyId) {
		MersenneTwister rand = new MersenneTwister(celestialBodyId);
		// Seeding by body id fixes each body's answer. nextInt(100) gives 0..99, and <=50 accepts
		// 51 values, so 51% of bodies return true.
		return rand.nextInt(100)<=pollutedCornProbability ;
	}
	

}
