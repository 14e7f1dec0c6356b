/*
 * Fixed AT Internet level-2 numbers, 1 to 5, that tracking passes to Screen.setLevel2.
 */
package de.hr.hrradio.commons.tracking;

/**
 * Enumeration fuer Wanda (At-Internet) Level2 values
 */
public enum WandaLevel2 {

	RADIO(1), TRANSPORT(2), WEATHER(3), MORE(4), NEWS(5);

	private int level2Value;

	WandaLevel2(int level2Value) {
		this.level2Value = level2Value;
	}

	public int getLevel2Value() {
		return this.level2Value;
	}
}
