/*
 * Enumerates four moment-list filters, and each one exposes a short type string through getType,
 * such as "dis" for DISTANCE.
 */
package com.dalvinix.pair.model.enums;

public enum MomentFilter {

	HEAT("8", "heat"),
	NEW("9", "new"),
	DISTANCE("10", "dis"),
	GPS("11", "gps");
	
	private String type;
	
	private MomentFilter(String value, String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
}
