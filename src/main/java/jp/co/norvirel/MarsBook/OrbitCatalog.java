/*
 * Holds a fixed list of comet orbital elements and converts calendar dates to day numbers for
 * them. loadComets empties comets and fragments, then fills comets with three entries. Each
 * OrbitElements entry turns its year, month and fractional day into an epoch through the outer
 * julianDay and stores its angles in radians, so entries can only be built through an OrbitCatalog
 * instance.
 */
package jp.co.norvirel.MarsBook;

import java.util.ArrayList;
import java.util.List;

public abstract class OrbitCatalog {

	public List<OrbitElements> comets = new ArrayList<>(); // 彗星軌道要素(OrbitElements)リスト
	public List fragments = new ArrayList();
	public String status = ""; // ステータス

	/**
	 * Returns a modified Julian day number for a Gregorian date. January and February count as
	 * months 13 and 14 of the previous year, so the leap day falls at the end of the counted year.
	 * Example: 2013-11-28 gives 735248 + 5 - 20 + 275 + 28 - 678912 = 56624.
	 */
	public long julianDay(int year, int month, int date) {
		// グレゴリオ暦から修正ユリウス日へ
		int y = year;
		int m = month;

		if (m <= 2) {
			m += 12;
			y -= 1;
		}
		return (int) (365.25 * y) + y / 400 - y / 100 + (int) (30.59 * (m - 2)) + date - 678912;
	}
	
	public class OrbitElements implements Cloneable{
		public double epochJulianDay;
		public double ascendingNode; // rad
		public double argumentOfPerihelion; // rad
		public double inclination; // rad
		public double eccentricity; 
		public double perihelionDistance;
		public CoordMath.Spherical state;
		public double eclipticLongitude, eclipticLatitude;
		public String ephemerisNote;
		public String name;
		public String designation;
		public String perihelionDate;
		public String discoveryDate;

		public OrbitElements(int year, int month, double epoch, double argumentOfPerihelion, double ascendingNode,
				double inclination, double perihelionDistance, double eccentricity, String ephemerisNote, String name,
				String designation, String perihelionDate, String discoveryDate) {

			// Day 0 of a month is the day before its first, so year 2013, month 11 and epoch
			// 28.76106 give 56596 + 28.76106 = 56624.76106.
			this.epochJulianDay = julianDay(year, month, 0) + epoch; // エポックJDは年月日ではなく日付に小数点付日
			this.ascendingNode = ascendingNode * Math.PI / 180.0d;
			this.argumentOfPerihelion = argumentOfPerihelion * Math.PI / 180.0d;
			this.inclination = inclination * Math.PI / 180.0d;
			this.eccentricity = eccentricity;
			this.perihelionDistance = perihelionDistance;
			this.ephemerisNote = ephemerisNote;
			this.name = name;
			this.designation = designation;
			this.perihelionDate = perihelionDate;
			this.discoveryDate = discoveryDate;
		}
		
		/**
		 * Object.clone makes a shallow copy, so a clone shares the state object and strings with
		 * its source.
		 */
		@Override
		public Object clone() {
	        try {
	            return super.clone();
	        } catch (CloneNotSupportedException e) {
	            // ありえない
	            throw new InternalError(e.toString());
	        }
	    }
	}

	public void loadComets() {

		
		if (comets.size() > 0) {
			comets.clear();
		}
		comets.add(
				new OrbitElements(2013, 11, 28.76106, 345.536040, 295.695080, 62.110730, 0.0124713, 1.000005, "", "ISON",
						"", "2013/12/05 06:00", "2013/12/05 06:00"));

		comets.add(
				new OrbitElements(2013, 3, 10.17001, 333.65189, 65.66585, 84.20751, 0.3015424, 1.0000309, "", "PANSTARRS",
						"", "2013/04/01 04:40", "2013/04/01 04:40"));

		comets.add(
				new OrbitElements(2013, 3, 24.51384, 304.98762, 332.71464, 82.60785, 0.7312434, 0.9985325, "", "LEMMON",
						"", "2013/05/01 04:10", "2013/05/01 04:10"));

		if (fragments.size() > 0) {
			fragments.clear();
		}

	}
}
