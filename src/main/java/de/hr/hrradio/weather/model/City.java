package de.hr.hrradio.weather.model;

/**
 * The cities a forecast can be chosen for. The key is the id of the city's Forecast in the feed
 * and the value stored for the chosen city.
 */
public enum City {
	BAD_HERSFELD("badhersfeld", "Bad Hersfeld", Region.OSTHESSEN),
	DARMSTADT("darmstadt", "Darmstadt", Region.SUEDHESSEN),
	FRANKFURT("frankfurt", "Frankfurt", Region.SUEDHESSEN),
	FULDA("fulda", "Fulda", Region.OSTHESSEN),
	GIESSEN("giessen", "Gießen", Region.MITTELHESSEN),
	KASSEL("kassel", "Kassel", Region.NORDHESSEN),
	LIMBURG("limburg", "Limburg", Region.MITTELHESSEN),
	MARBURG("marburg", "Marburg", Region.MITTELHESSEN),
	WIESBADEN("wiesbaden", "Wiesbaden", Region.SUEDHESSEN);

	private final String key;
	private final String name;
	private final Region region;

	City(String key, String name, Region region) {
		this.key = key;
		this.name = name;
		this.region = region;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public Region getRegion() {
		return region;
	}

	public enum Region {
		NORDHESSEN("Nordhessen"),
		MITTELHESSEN("Mittelhessen"),
		OSTHESSEN("Osthessen"),
		SUEDHESSEN("Südhessen");

		private final String name;

		Region(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
